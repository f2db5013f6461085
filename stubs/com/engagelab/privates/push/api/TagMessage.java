// Stand-in for the MT push SDK's tag answer (com.engagelab.privates), which is not served: the
// sequence of the request it answers and the tags that the app holds after it.
package com.engagelab.privates.push.api;

public class TagMessage {
    private final int sequence;
    private final String[] tags;

    public TagMessage(int sequence, String[] tags) {
        this.sequence = sequence;
        this.tags = tags;
    }

    public int getSequence() {
        return sequence;
    }

    public String[] getTags() {
        return tags;
    }
}
