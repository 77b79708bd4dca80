package com.obvilix.ctmy.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.BackendTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the area's tests share: reading and tapping list rows, and following the screens' hand-offs. */
abstract class RegisterBase extends BackendTest {
	/** The texts the view with this id shows in each row of the list. */
	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity the app started last, since the previous call. */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the last hand-off named, with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Whether the request of a screen (activity or fragment) has been answered: its progress is gone. */
	static boolean answered(Object screen) {
		Dialog progress = ReflectionHelpers.getField(screen, "progressDialog");
		return progress == null || !progress.isShowing();
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
