// Stand-in for the MT push SDK's alias answer (com.engagelab.privates), which is not served: the
// sequence of the request it answers and the alias that the app holds after it (null for none).
package com.engagelab.privates.push.api;

public class AliasMessage {
    private final int sequence;
    private final String alias;

    public AliasMessage(int sequence, String alias) {
        this.sequence = sequence;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }
}
