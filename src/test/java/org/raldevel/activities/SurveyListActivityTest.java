package org.raldevel.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.rowItems.RowItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyListActivityTest {

	private ListAdapter openList() {
		SurveyListActivity activity = Robolectric.buildActivity(SurveyListActivity.class).setup().get();
		return ((android.widget.ListView) activity.findViewById(R.id.surveylistview)).getAdapter();
	}

	@Test
	public void listsOnlyPublishedSurveys() {
		SurveyDao dao = new SurveyDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.createSurvey("1", "Health", "PUBLISH", "1", "", "", "", "1");
		dao.createSurvey("2", "Draft survey", "DRAFT", "1", "", "", "", "1");
		dao.close();

		ListAdapter adapter = openList();
		assertEquals(1, adapter.getCount());
		assertEquals("Health", ((RowItem) adapter.getItem(0)).getHeading1());
		assertEquals("1", ((RowItem) adapter.getItem(0)).getId());
	}

	@Test
	public void showsPlaceholderRowWithoutSurveys() {
		ListAdapter adapter = openList();
		assertEquals(1, adapter.getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nofeedback),
				((RowItem) adapter.getItem(0)).getHeading1());
	}
}
