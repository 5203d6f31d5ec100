/*
 * Records one list change as a cmd code (toString reads 1, 2, 4 and 8 as add, rm, up and mv), a
 * start position and a count, and compares such records by value.
 */
package unnamed;

public final class UpdateOp {
    public byte cmd;
    public int positionStart;
    public int itemCount;

    public final int hashCode() {
        // A move hashes its two numbers in order of size, as equals lets an adjacent move match
        // its reversed pair.
        if (this.cmd == 8) {
            return ((this.cmd * 31) + Math.min(this.positionStart, this.itemCount)) * 31 + Math.max(this.positionStart, this.itemCount);
        }
        return ((this.cmd * 31) + this.positionStart) * 31 + this.itemCount;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateOp)) {
            return false;
        }
        UpdateOp updateOp = (UpdateOp) obj;
        if (this.cmd != updateOp.cmd) {
            return false;
        }
        // Adjacent swapped moves match: mv s:3 c:4 equals mv s:4 c:3. Moves further apart, such as
        // s:3 c:5, must match field by field.
        if (this.cmd == 8 && Math.abs(this.itemCount - this.positionStart) == 1 && this.itemCount == updateOp.positionStart && this.positionStart == updateOp.itemCount) {
            return true;
        }
        if (this.itemCount != updateOp.itemCount) {
            return false;
        }
        if (this.positionStart != updateOp.positionStart) {
            return false;
        }
        return true;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The identity hash prefix tells equal ops apart in logs, giving text like
        // 1b6d3586[mv,s:3c:4,p:null]; an unknown cmd prints ??.
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("[");
        String command = "??";
        if (this.cmd == 1) {
            command = "add";
        } else if (this.cmd == 2) {
            command = "rm";
        } else if (this.cmd == 4) {
            command = "up";
        } else if (this.cmd == 8) {
            command = "mv";
        }
        sb.append(command);
        sb.append(",s:");
        sb.append(this.positionStart);
        sb.append("c:");
        sb.append(this.itemCount);
        // The p part is always the literal text null.
        sb.append(",p:null]");
        return sb.toString();
    }
}
