/*
 * Protobuf EnumLiteMap that resolves a wire number to the matching cmn.SequenceType through
 * valueOf.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.alrirex.communication.cmn;

public final class SequenceTypeMap
    implements Internal.EnumLiteMap
{

    @Override
    public final Internal.EnumLite findValueByNumber(int i)
    {
        return cmn.SequenceType.valueOf(i);
    }
}
