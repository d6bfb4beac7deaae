/*
 * Chain showing a shield whose frame tables are picked by shieldId. Id 0 uses tables A and B and
 * id 1 uses C and D; any other id throws IllegalArgumentException from the constructor. The static
 * arrays are assigned by reference, so every sprite with the same id shares them, and writing into
 * ids or tiles changes them for all those sprites.
 */
package unnamed;

public final class ShieldSprite extends Chain
{
	public final static int[] sizes = { 8, 8 };

	private static int[] frameTableA = new int[]
	{
		26136, 93978, 89460
	};

	private static int[] frameTableB = new int[]
	{
		58068, 34128, 60408, 80802, 83070, 69804, 85212, 3510, 45450, 33606, 31986, 3528, 83376,
		88632, 522, 68256, 540, 69660, 3582, 60408, 51480, 83826, 48942, 80370, 83376, 32958, 61758, 35658, 3834,
		67482, 48528, 42228, 76302, 43650, 67860, 3582, 87750, 70272, 76302, 60408, 69804, 85212, 3510, 45450,
		33606, 31986, 3528, 54900, 83376, 88632, 522, 68256, 540, 3852, 38664, 87750, 60408, 66906, 51480, 83826,
		33048, 70326, 61578, 53856, 69804, 85212, 3510, 45450, 33606, 31986, 3528, 83376, 88632, 522, 68256, 540
	};

	private static int[] frameTableC = new int[]
	{
		66726, 75960, 36594
	};

	private static int[] frameTableD = new int[]
	{
		72630, 35658, 46170, 3582, 34794, 86184, 43326, 67860, 67968, 34470, 40680, 45540
	};

	/**
	 * 盾牌或护盾的编号
	 */
	public final int shieldId;
	/** shieldId under the name the phones' kill and arrow steps test it by (Chain's type is the armour's card type). */
	public final int type;
	
	public ShieldSprite(final int x, final int y, final int paintWidth, final int shieldId)
	{
		super(x, 1, 2);

		this.shieldId = shieldId;
		this.type = shieldId;
		
		// shieldId and type are both set before this check, but a bad id still throws, so no
		// instance exists for it.
		switch (this.shieldId)
		{
		case 0x00:
			{
				ids = frameTableA;
				tiles = frameTableB;
			}
			break;
		case 0x01:
			{
				ids = frameTableC;
				tiles = frameTableD;
			}
			break;
		default:
			throw new IllegalArgumentException("the Shield id is invalid!");
		}
	}
}
