/*
 * Turns a byte item id into a category and index through a fixed table, then sets level by
 * decoding the id's decimal string. Ids come in even/odd pairs that share a mapping: for example,
 * 7 gives category 50, index 3; 17 gives category 0, index 1; 30 gives category 2, index 1. Ids
 * from 32 upward each map to their own category with index 0. Ids not listed, such as 42, 52, 57
 * or any negative id, leave category and index at 0.
 */
package app.battle;

/**
 * Equipment piece specification derived from an item code; the level is looked up
 * through the decoder and falls back to 40.
 */
public final class ItemCode {
	public byte category;
	public byte index;
	public int level = 0;
	/**
	 * One decoder is shared by every instance.
	 */
	public static Decoder decoder = new Decoder();

	public ItemCode(byte itemId) {
		switch (itemId) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
				category = 50;
				index = (byte) (itemId / 2);
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
				category = 50;
				index = (byte) (itemId / 2);
				break;
			case 14:
			case 16:
			case 18:
			case 20:
			case 22:
			case 24:
			case 26:
				category = 0;
				// Ids 14 to 27 map to index 0 to 6; subtracting 14 makes the count start at zero.
				index = (byte) ((itemId - 14) / 2);
				break;
			case 15:
			case 17:
			case 19:
			case 21:
			case 23:
			case 25:
			case 27:
				category = 0;
				index = (byte) ((itemId - 14) / 2);
				break;
			case 28:
			case 30:
				category = 2;
				index = (byte) ((itemId - 28) / 2);
				break;
			case 29:
			case 31:
				category = 2;
				index = (byte) ((itemId - 28) / 2);
				break;
			case 32:
				category = 71;
				index = 0;
				break;
			case 33:
				category = 72;
				index = 0;
				break;
			case 34:
				category = 73;
				index = 0;
				break;
			case 35:
				category = 74;
				index = 0;
				break;
			case 36:
				category = 75;
				index = 0;
				break;
			case 37:
				category = 76;
				index = 0;
				break;
			case 38:
				category = 77;
				index = 0;
				break;
			case 39:
				category = 14;
				index = 0;
				break;
			case 40:
				category = 78;
				index = 0;
				break;
			case 41:
				category = 79;
				index = 0;
				break;
			case 44:
				category = 93;
				index = 0;
				break;
			case 45:
				category = 94;
				index = 0;
				break;
			case 46:
				category = 95;
				index = 0;
				break;
			case 47:
				category = 96;
				index = 0;
				break;
			case 48:
				category = 97;
				index = 0;
				break;
			case 49:
				category = 98;
				index = 0;
				break;
			case 50:
				category = 99;
				index = 0;
				break;
			case 51:
				category = 100;
				index = 0;
				break;
			case 54:
				category = 104;
				index = 0;
				break;
			case 55:
				category = 105;
				index = 0;
				break;
			case 56:
				category = 106;
				index = 0;
				break;
			case 59:
				category = 108;
				index = 0;
				break;
			case 61:
				category = 113;
				index = 0;
				break;
			case 62:
				category = 114;
				index = 0;
				break;
			case 63:
				category = 115;
				index = 0;
				break;
			case 64:
				category = 124;
				index = 0;
				break;
			case 65:
				category = 125;
				index = 0;
				break;
			case 66:
				category = 126;
				index = 0;
				break;
			// Unlisted ids keep the default category 0 and index 0, the same values as ids 14 and
			// 15.
			default:
				break;
		}
		try {
			// Any exception thrown by the decode or by parsing a non-number is caught, so the
			// constructor itself never fails on a bad level.
			level = Integer.parseInt(decoder.decode(new StringBuffer().append((int) itemId).toString()).toString());
		} catch (Exception ex) {
			level = 40;
		}
	}
}
