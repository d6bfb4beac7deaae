/*
 * Carries a commander byte, a formation byte and a list of unit numbers, serialized as those two
 * bytes, a count byte and one byte per unit. The constructor parses this layout from an array at a
 * given offset, toBytes writes it back, and copyFrom fills the fields from a UnitAction.
 */
package unnamed;

public final class SquadData extends Packet {
    public byte commander;
    public byte formation;
    public int[] units;
    
    public SquadData(final byte[] array, final int n) {
        super(120);
        this.timeout = 1800;
        int n2 = n;
        final byte[] array2 = array;
        final SquadData squadData = this;
        // With a null array the fields stay unset and units stays null, so copyFrom must run
        // before toBytes.
        if (array2 != null) {
            int n3 = n2;
            squadData.commander = array2[n3++];
            squadData.formation = array2[n3++];
            final byte b = array2[n3++];
            if (squadData.units == null) {
                squadData.units = new int[b];
            }
            for (int i = 0; i < b; ++i) {
                squadData.units[i] = array2[n3++];
            }
        }
    }
    
    @Override
    public final byte[] toBytes() {
        // The buffer is sized on the first call and reused after that; each unit is cut to its low
        // 8 bits, and stored unit bytes read back sign-extended.
        if (this.buffer == null) {
            this.buffer = new byte[3 + this.units.length];
        }
        this.buffer[0] = this.commander;
        this.buffer[1] = this.formation;
        this.buffer[2] = (byte)this.units.length;
        int i = 0;
        int n2 = 3;
        while (i < this.units.length) {
            this.buffer[n2] = (byte)this.units[i];
            ++i;
            ++n2;
        }
        return this.buffer;
    }
    
    public final void copyFrom(final UnitAction unitAction) {
        this.commander = unitAction.kind;
        // units now refers to the action's targets array itself. arg 1 maps to formation 2 and arg
        // 3 to 1; otherwise mode 6 gives 3 and anything else 0.
        this.units = unitAction.targets;
        switch (unitAction.arg) {
            case 1: {
                this.formation = 2;
                break;
            }
            case 3: {
                this.formation = 1;
                break;
            }
            default: {
                switch (unitAction.mode) {
                    case 6: {
                        this.formation = 3;
                        break;
                    }
                    default: {
                        this.formation = 0;
                        break;
                    }
                }
                break;
            }
        }
    }
}
