/*
 * Level-3 equipment item whose id and tile tables are chosen by horseType 0, 1 or 2. Any other
 * horseType makes the constructor throw IllegalArgumentException after the superclass is built.
 */
package unnamed;

public final class DefenceHorse extends EquipmentBase
{
	/**
	 * One level entry per horse type.
	 */
	public static final int[] levels =
	{
		3, 3, 3
	};
	private static int[] hornIdsA =
	{
		34470, 56034
	};
	private static int[] hornStatsA =
	{
		60408, 46350, 72252, 85932, 63810, 72684, 48060, 67860, 34470, 50202, 53784, 69660, 3582, 69858,
		90612, 46584, 83376
	};
	private static int[] hornIdsB =
	{
		91458, 44658, 37944, 35100
	};
	private static int[] hornStatsB =
	{
		60408, 46350, 72252, 85932, 63810, 72684, 48060, 67860, 34470, 50202, 53784, 69660, 3582, 69858,
		90612, 46584, 83376
	};
	private static int[] hornIdsC =
	{
		50634, 84870
	};
	private static int[] hornStatsC =
	{
		60408, 46350, 72252, 85932, 63810, 72684, 48060, 67860, 34470, 50202, 53784, 69660, 3582, 69858,
		90612, 46584, 83376
	};
	public final int horseType;
	public final int rank;

	/**
	 * end is not used here. The three stats tables hold identical values, so the horse types
	 * differ only in their id lists.
	 */
	public DefenceHorse(int id, int began, int end, int horseType, int rank)
	{
		super(id, began, 3);
		this.horseType = horseType;
		this.rank = rank;
		switch (this.horseType)
		{
		case 0:
			this.ids = hornIdsA;
			this.tiles = hornStatsA;
			return;
		case 1:
			this.ids = hornIdsB;
			this.tiles = hornStatsB;
			return;
		case 2:
			this.ids = hornIdsC;
			this.tiles = hornStatsC;
			return;
		}
		throw new IllegalArgumentException("the DefenceHorse id is invalid!");
	}
}
