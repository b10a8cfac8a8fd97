// Stand-in for androidx.browser (not served here): the two callbacks that CatalogRefreshTask hands on.
package androidx.browser.customtabs;

import android.os.Bundle;

public interface EngagementSignalsCallback {
  void onVerticalScrollEvent(boolean isDirectionUp, Bundle extras);

  void onSessionEnded(boolean didUserInteract, Bundle extras);
}
