/*
 * Immutable value holding a set of days plus start and end strings, with field-wise equality,
 * hashing and a readable toString.
 */
package unnamed;

import java.util.Set;

public final class Schedule {
    public final Set days;
    public final String start;
    public final String end;

    public Schedule(Set days, String start, String end) {
        this.days = days;
        this.start = start;
        this.end = end;
    }

    // Bits in mask select which values are taken from the given schedule instead of the arguments.
    public static Schedule copy(Schedule schedule, Set days, String start, String end, int mask) {
        // Bit 1 keeps days, bit 2 keeps start and bit 4 keeps end from schedule. For example, mask
        // 6 keeps the schedule's start and end but takes days from the argument, and mask 0 uses
        // all three arguments.
        Set newDays = (mask & 1) != 0 ? schedule.days : days;
        String newStart = (mask & 2) != 0 ? schedule.start : start;
        String newEnd = (mask & 4) != 0 ? schedule.end : end;
        schedule.getClass();
        return new Schedule(newDays, newStart, newEnd);
    }

    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Schedule) {
                Schedule schedule = (Schedule) o;
                // Fields are dereferenced directly, so equals and hashCode throw
                // NullPointerException if any field is null.
                return this.days.equals(schedule.days) && this.start.equals(schedule.start) && this.end.equals(schedule.end);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields as (days * 31 + start) * 31 + end, the usual 31-multiplier hash over
        // the three fields in order.
        int d = (this.start.hashCode() + this.days.hashCode() * 31) * 31;
        return this.end.hashCode() + d;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Schedule(days=");
        sb.append(this.days);
        sb.append(", start=");
        sb.append(this.start);
        sb.append(", end=");
        sb.append(this.end);
        sb.append(")");
        return sb.toString();
    }
}
