package unnamed;

/**
 * Where one NAL unit of an Annex B access unit lies: start is its start code, payloadStart its
 * header byte, end is exclusive, and type is the NAL unit type read from the header.
 */
public final class NalBounds {
    public final int start;
    public final int payloadStart;
    public final int end;
    public final int type;

    public NalBounds(int start, int payloadStart, int end, int type) {
        this.start = start;
        this.payloadStart = payloadStart;
        this.end = end;
        this.type = type;
    }
}
