/*
 * Contract for assembling a Request from a Uri, flag bits and an extras Bundle, then building it.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public abstract interface RequestBuilder {
   public abstract void setUri(Uri uri);

   public abstract void setFlags(int flags);

   public abstract void setExtras(Bundle extras);

   public abstract Request build();
}
