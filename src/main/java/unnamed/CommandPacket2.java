/*
 * Carries a one-byte command type and a parameter list, sent as type, count, then each parameter
 * cut to one byte, with a 1800 timeout.
 */
package unnamed;

// 指令数据包，包含类型和参数列表
public final class CommandPacket2 extends Packet {
    public byte type;
    public int[] params;

    public CommandPacket2(byte type, int params[]) {
        super(51);
        this.type = type;
        this.params = params;
        timeout = 1800;
    }

    /**
     * The buffer is made on the first call only, sized 2 + params.length. Example: params {3, 300}
     * gives {type, 2, 3, 44}, since (byte) 300 is 44.
     */
    public final byte[] toBytes() {
        if(buffer == null)
            buffer = new byte[2 + params.length];
        buffer[0] = type;
        buffer[1] = (byte)params.length;
        int index = 0;
        for(int i = 2; index < params.length; i++) {
            buffer[i] = (byte)params[index];
            index++;
        }

        return buffer;
    }
}
