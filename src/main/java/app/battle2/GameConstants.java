/*
 * Holds Vietnamese display text: the system sender's name, a skip label and three intro story
 * pages.
 */
package app.battle2;

public final class GameConstants {
	public static String systemName = "Hệ thống";
	public static String skipText = "Bỏ qua";
	public static String[] introPages = {
		"Ngày xưa, vùng đất này yên bình dưới sự bảo hộ của các hiệp sĩ bạc.",
		"Rồi quái vật tràn về từ rừng sâu, và làng mạc chìm trong lo sợ.",
		"Hãy cầm vũ khí lên, hiệp sĩ trẻ. Cuộc hành trình của bạn bắt đầu từ đây."
	};
}
