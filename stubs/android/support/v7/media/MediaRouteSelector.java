/* Stand-in for the support-v7 MediaRouter library, which is not served here: only the members this app calls. */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	final List<String> mControlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		mControlCategories = controlCategories;
	}

	@Override
	public String toString() {
		return "MediaRouteSelector{ controlCategories=" + mControlCategories + " }";
	}

	public static final class Builder {
		private final List<String> mControlCategories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			mControlCategories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(mControlCategories);
		}
	}
}
