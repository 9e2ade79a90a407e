package app.battle;

/**
 * Equipment piece specification derived from an item code; the level is looked up
 * through the decoder and falls back to 40.
 */
public final class ItemCode {
	/**
	 * Category and index stay 0 for codes without a case, such as 42, 43 and 52.
	 */
	public byte category;
	public byte index;
	public int level = 0;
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
				category = (byte) 50;
				// Each adjacent even/odd pair shares an index, e.g. 5 and 4 both give 50/2.
				// Likewise 17 gives (17-14)/2 = 1.
				index = (byte) (itemId / 2);
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
				category = (byte) 50;
				index = (byte) (itemId / 2);
				break;
			case 14:
			case 16:
			case 18:
			case 20:
			case 22:
			case 24:
			case 26:
				category = (byte) 0;
				index = (byte) ((itemId - 14) / 2);
				break;
			case 15:
			case 17:
			case 19:
			case 21:
			case 23:
			case 25:
			case 27:
				category = (byte) 0;
				index = (byte) ((itemId - 14) / 2);
				break;
			case 28:
			case 30:
				category = (byte) 2;
				index = (byte) ((itemId - 28) / 2);
				break;
			case 29:
			case 31:
				category = (byte) 2;
				index = (byte) ((itemId - 28) / 2);
				break;
			case 32:
				category = (byte) 71;
				index = (byte) (0 / 2);
				break;
			case 33:
				category = (byte) 72;
				index = (byte) (0 / 2);
				break;
			case 34:
				category = (byte) 73;
				index = (byte) (0 / 2);
				break;
			case 35:
				category = (byte) 74;
				index = (byte) (0 / 2);
				break;
			case 36:
				category = (byte) 75;
				index = (byte) (0 / 2);
				break;
			case 37:
				category = (byte) 76;
				index = (byte) (0 / 2);
				break;
			case 38:
				category = (byte) 77;
				index = (byte) (0 / 2);
				break;
			case 39:
				category = (byte) 14;
				index = (byte) (0 / 2);
				break;
			case 40:
				category = (byte) 78;
				index = (byte) (0 / 2);
				break;
			case 41:
				category = (byte) 79;
				index = (byte) (0 / 2);
				break;
			case 44:
				category = (byte) 93;
				index = (byte) (0 / 2);
				break;
			case 45:
				category = (byte) 94;
				index = (byte) (0 / 2);
				break;
			case 46:
				category = (byte) 95;
				index = (byte) (0 / 2);
				break;
			case 47:
				category = (byte) 96;
				index = (byte) (0 / 2);
				break;
			case 48:
				category = (byte) 97;
				index = (byte) (0 / 2);
				break;
			case 49:
				category = (byte) 98;
				index = (byte) (0 / 2);
				break;
			case 50:
				category = (byte) 99;
				index = (byte) (0 / 2);
				break;
			case 51:
				category = (byte) 100;
				index = (byte) (0 / 2);
				break;
			case 54:
				category = (byte) 104;
				index = (byte) (0 / 2);
				break;
			case 55:
				category = (byte) 105;
				index = (byte) (0 / 2);
				break;
			case 56:
				category = (byte) 106;
				index = (byte) (0 / 2);
				break;
			case 59:
				category = (byte) 108;
				index = (byte) (0 / 2);
				break;
			case 61:
				category = (byte) 113;
				index = (byte) (0 / 2);
				break;
			case 62:
				category = (byte) 114;
				index = (byte) (0 / 2);
				break;
			case 63:
				category = (byte) 115;
				index = (byte) (0 / 2);
				break;
			case 64:
				category = (byte) 124;
				index = (byte) (0 / 2);
				break;
			case 65:
				category = (byte) 125;
				index = (byte) (0 / 2);
				break;
			case 66:
				category = (byte) 126;
				index = (byte) (0 / 2);
				break;
			default:
				break;
		}
		// The level always overwrites the initial 0. Any failure in decoding or parsing the
		// decimal code, including a non-numeric result, gives 40.
		try {
			level = Integer.parseInt(decoder.decode(new StringBuffer().append((int) itemId).toString()).toString());
		} catch (Exception ex) {
			level = 40;
		}
	}
}
