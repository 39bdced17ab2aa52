// Stand-in for the FreeDrawView library's ResizeBehaviour: how strokes follow a resize of the
// pad. CROP keeps them where they were drawn.
package com.rm.freedrawview;

public enum ResizeBehaviour {
    CROP
}
