/*
 * Reads the adapter's answer values while checkboxes of a multiple-choice question are toggled.
 * The value holds one token per option while any option is checked, and is empty once none is.
 */
package org.raldevel.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.activities.QuestionListActivity;

/**
 * The answer tokens that the review and the compulsory check read.
 */
public class QuestionListAdapterTest extends AppTestSupport {

	@Test
	public void multipleChoiceHoldsATokenPerOptionAndIsEmptyWhenNoneIsChecked() {
		QuestionListActivity screen = startSurvey();
		answerFirstPage(screen);
		// The array is fetched before the choices are made and read afterwards, so the adapter
		// must update it in place.
		String[] values = ((QuestionListAdapter) ((ListView) screen.findViewById(R.id.questionRows)).getAdapter()).getValues();
		choose(screen, 1, 0);
		choose(screen, 1, 2);
		assertEquals("Fever::-::BP::", values[1]);
		// Choosing the same options again unchecks them.
		choose(screen, 1, 0);
		choose(screen, 1, 2);
		assertEquals("", values[1]);
	}
}
