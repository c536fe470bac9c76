package speedcore;

import com.talleto.speedx.core.speedcore.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Core stand-in (see GoCore): Message, an empty Go struct. */
@Implements(Message.class)
public class ShadowMessage {
    @Implementation
    protected static int __New() {
        return GoCore.newStruct();
    }
}
