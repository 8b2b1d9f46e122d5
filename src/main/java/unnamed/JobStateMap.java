/*
 * Protobuf enum lookup that turns a wire number into its cmn.JobState through valueOf.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.alrirex.communication.cmn;

public final class JobStateMap
    implements Internal.EnumLiteMap
{

    @Override
    public final Internal.EnumLite findValueByNumber(int i)
    {
        return cmn.JobState.valueOf(i);
    }
}
