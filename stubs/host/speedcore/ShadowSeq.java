package speedcore;

import go.Seq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Core stand-in (see GoCore): the Go side of go.Seq. */
@Implements(Seq.class)
public class ShadowSeq {
    @Implementation
    protected static void destroyRef(int refnum) {
        GoCore.release(refnum);
    }
}
