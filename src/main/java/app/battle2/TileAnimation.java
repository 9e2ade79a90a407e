package app.battle2;

// Hoạt ảnh ô trên bản đồ
public final class TileAnimation {
	private int row; // Tọa độ y
	private int column; // Tọa độ x
	private static GameImage[] images = null; // Danh sách ảnh
	private static final int FRAME_WIDTH = 24;
	private static final int FRAME_HEIGHT = 24;
	private int frame = 0; // Khung hiện tại
	private byte tileType; // Loại ô

	// Khởi tạo với loại ô và tọa độ
	public TileAnimation(int tileId, int x, int y) {
		this.column = x;
		this.row = y;
		this.tileType = (byte) tileId;

		// Tải ảnh nếu chưa tải
		if (images == null) {
			// The images are loaded once and shared by all instances. tileType indexes them, so
			// only types 0..8 can draw.
			images = new GameImage[9]; // Có 9 ảnh
			for (int i = 0; i < images.length; i++) {
				images[i] = GameImage.load(new StringBuffer("/tilethac")
						.append(i).append(".png").toString());
			}
		}
	}

	public TileAnimation() {
	} // Hàm khởi tạo rỗng

	public final void advanceFrame() {
		// Chuyển khung mỗi 4 chu kỳ
		if ((Game.frameCount % 4) == 0) {
			// Có 4 khung (0-3)
			frame = (frame + 1) % 4;
		}
	}

	// Vẽ hoạt ảnh ô
	public final void draw(Canvas canvas) {
		// Kiểm tra loại ô hợp lệ
		if (images == null || tileType >= images.length || images[tileType] == null) {
			return;
		}

		// Vẽ khung hiện tại
		GameImage image = images[tileType];
		// Frames are stacked vertically. Frame 2 reads source rows 48..71.
		int frameY = frame * FRAME_HEIGHT;

		// Vẽ ảnh với vùng cắt và vị trí
		canvas.drawRegion(
				image,
				0, // Tọa độ x nguồn
				frameY, // Tọa độ y nguồn
				FRAME_WIDTH, // Chiều rộng
				FRAME_HEIGHT, // Chiều cao
				0,
				column, // Tọa độ x đích
				row, // Tọa độ y đích
				0
		);
	}
}
