/*
 * Three kinds of checks. A RecordList with two CharacterData entries is written by toBytes and
 * read back by load, keeping names, levels, seat ids and flags. Equipment constructors throw
 * IllegalArgumentException for argument values they refuse. Each card reports its type, and two
 * Weapons built with the same fourth argument return the very same name object.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SeatCardsTest {

    @Test
    public void theRoomListCarriesEverySeatRecord() throws Exception {
        CharacterData host = new CharacterData(true);
        host.name = "刘备";
        host.id = 1;
        host.seatId = 1;
        host.ready = true;
        host.level = 7;
        CharacterData computer = new CharacterData(false);
        computer.name = "电脑2";
        computer.id = 2;
        computer.seatId = 3;
        computer.computer = true;
        RecordList sent = new RecordList();
        sent.add(host);
        sent.add(computer);

        RecordList got = new RecordList();
        // The copy is read from offset 0 into a new list. findById looks a record up by id, while
        // get looks it up by position.
        got.load(sent.toBytes(), 0);

        assertEquals(2, got.items.size());
        assertEquals("刘备", got.findById(1).name);
        assertEquals(7, got.findById(1).level);
        assertTrue(got.findById(1).ready);
        assertEquals("电脑2", got.get(1).name);
        assertEquals(3, got.get(1).seatId);
        assertTrue(got.get(1).computer);
        // The computer seat's ready flag was never set, and it must come back false.
        assertFalse(got.get(1).ready);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aWeaponReachOfTenIsRefused() {
        new Weapon(1, 0, 3, 2, 10);
    }

    @Test
    public void anUnknownEquipmentIdIsRefused() {
        // Each constructor call is wrapped in a Runnable so that one loop can try them all. The
        // fail message names the index of any constructor that threw nothing.
        Runnable[] makers = {
            new Runnable() { public void run() { new Weapon(1, 0, 3, 9, 2); } },
            new Runnable() { public void run() { new AttackHorse(2, 0, 0, 3, 0); } },
            new Runnable() { public void run() { new DefenceHorse(3, 0, 0, 3, 0); } },
            new Runnable() { public void run() { new ShieldSprite(4, 0, 0, 2); } },
            new Runnable() { public void run() { new SkillEffect(5, 0, 0, 3); } },
        };
        for (int i = 0; i < makers.length; i++) {
            try {
                makers[i].run();
                fail("card maker " + i + " took an unknown id");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void eachCardNamesItselfByItsKind() {
        Chain weapon = new Weapon(10, 1, 3, 4, 3);
        assertEquals(1, weapon.type);
        // assertSame checks that the two names are one String object: Weapons with the same fourth
        // argument, 4, share it. The one built with 5 gets a different name.
        assertSame(weapon.getName(), new Weapon(11, 2, 3, 4, 1).getName());
        assertNotSame(weapon.getName(), new Weapon(12, 2, 3, 5, 1).getName());
        assertEquals(2, ((Chain) new ShieldSprite(13, 0, 0, 1)).type);
        assertEquals(3, new DefenceHorse(14, 0, 0, 1, 0).type);
        assertEquals(4, new AttackHorse(15, 0, 0, 2, 0).type);
        assertNotNull(new SkillEffect(16, 0, 0, 1).getName());
    }
}
