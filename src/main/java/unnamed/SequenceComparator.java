/*
 * Orders queued messages by ascending request sequence number, so the send queue hands out the
 * lowest number first.
 */
package unnamed;

import java.util.Comparator;

final class SequenceComparator implements Comparator {
    SequenceComparator(SendThread thread) {
    }

    public final int compare(Object obj1, Object obj2) {
        final QueuedMessage m1 = (QueuedMessage) obj1;
        final QueuedMessage m2 = (QueuedMessage) obj2;
        long p1 = m1.message.getRequest().getSeqNum();
        long p2 = m2.message.getRequest().getSeqNum();
        (new StringBuilder("SendThread PriorityBlockingQueue compare: p1 = "))
                .append(p1).append(", p2 = ").append(p2);
        // Explicit comparison keeps the int result correct for any pair of long values.
        if (p1 < p2) {
            return -1;
        } else if (p1 > p2) {
            return 1;
        } else {
            return 0;
        }
    }
}
