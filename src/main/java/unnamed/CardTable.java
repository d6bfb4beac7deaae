package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fills Battle.catalog from /cards.txt and Battle.heroes from /heroes.txt (the columns are told at
 * the top of each file), and the help browser's page of each hero (Battle.cursors, by hero index:
 * its name, and a paragraph a skill, tagged with the skill's label and holding its hint). No
 * names stand in the first commit for the heroes, their skills and the tricks, so each shows its
 * number (hero index + 1, skill action + 1, trick id + 1).
 */
public final class CardTable
{
	private static InputStream in;

	public static void load() throws IOException
	{
		in = CardTable.class.getResourceAsStream("/cards.txt");
		// The first number of each file is its row count; a card row then holds five numbers:
		// kind, suit, rank, sub, range.
		Chain[] cards = new Chain[next()];
		for (int i = 0; i < cards.length; i++)
		{
			// Java evaluates these left to right, so reordering them swaps columns; range is read
			// for every kind, not only weapons.
			int kind = next(), suit = next(), rank = next(), sub = next(), range = next();
			switch (kind)
			{
			case 0: cards[i] = new SkillEffect(suit, rank, 0, sub); break;
			case 1: cards[i] = new Weapon(suit, rank, 0, sub, range); break;
			case 2: cards[i] = new ShieldSprite(suit, rank, 0, sub); break;
			case 3: cards[i] = new DefenceHorse(suit, rank, 0, sub, 1); break;
			case 4: cards[i] = new AttackHorse(suit, rank, 0, sub, 0); break;
			// Any kind outside 0 to 4 is a trick named by sub + 1, so sub 6 shows 7.
			default:
				cards[i] = new ArrayEntry(suit, rank, sub);
				cards[i].ids = cards[i].tiles = BattleQueue.encodeNumber(sub + 1);
			}
			// Must come after the switch, once each card's tiles are set.
			cards[i].values = cards[i].tiles;
		}
		in.close();
		in = CardTable.class.getResourceAsStream("/heroes.txt");
		Hero[] heroes = new Hero[next()];
		Battle.cursors = new Cursor[heroes.length];
		// Indexed by skill action, so actions must stay below 40.
		Skill.labels = new int[40][];
		for (int i = 0; i < heroes.length; i++)
		{
			Hero hero = heroes[i] = new Hero();
			hero.kind = i;
			hero.figureId = (byte) i;
			hero.name = BattleQueue.encodeNumber(i + 1);
			hero.stackGroup = next();
			hero.size = next();
			hero.branching = next() == 0; // the female column: branching is male
			hero.skills = new Skill[next()];
			Cursor page = Battle.cursors[i] = new Cursor();
			page.levels = hero.name;
			page.entries = new Cursor[hero.skills.length];
			for (int k = 0; k < hero.skills.length; k++)
			{
				Skill skill = hero.skills[k] = new Skill();
				skill.action = next();
				int flags = next();
				skill.lordSkill = (flags & 1) != 0;
				skill.notActive = (flags & 2) != 0;
				skill.enabled = (flags & 4) != 0;
				skill.requirements = Skill.labels[skill.action] = BattleQueue.encodeNumber(skill.action + 1);
				Cursor paragraph = page.entries[k] = new Cursor();
				paragraph.id = skill.action;
				paragraph.values = skill.requirements;
			}
		}
		in.close();
		Battle.catalog = Battle.cards = Battle.chains = cards;
		Battle.heroes = heroes;
	}

	/** The next number of the table, past blanks and '#' comments. */
	private static int next() throws IOException
	{
		// At end of stream read gives -1, so a missing number reads as 0.
		int c = in.read(), n = 0;
		while (c == '#' || c == ' ' || c == '\n' || c == '\r')
		{
			if (c == '#')
				while ((c = in.read()) != '\n' && c >= 0)
				{
				}
			c = in.read();
		}
		// The character that ends a number is used up, so a '#' right after a digit does not start
		// a comment.
		for (; c >= '0' && c <= '9'; c = in.read())
		{
			n = n * 10 + c - '0';
		}
		return n;
	}
}
