/*
 * On each broadcast, sends locally updated survey answers to the answer URL and marks them in
 * SurveyDao only when the server replies SUCCESS (in any case). The DAO is opened first and closed
 * before a normal return.
 */
package org.raldevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.util.RemoteConnectionUtil;

public class AnswerAlarmReceiver extends BroadcastReceiver {
	
	private SurveyDao surveyDao;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	surveyDao = new SurveyDao(context);
    	surveyDao.open();
    	String ids  = surveyDao.getIdsUpdated();
    	
    	if(ids != null && !"".equals(ids)){
    		String[] answerIds = ids.split(",");
    		int answerCount = answerIds.length;
    		// Guards against an id string made only of commas: ",," splits to an empty array, so
    		// nothing is pushed and nothing is marked.
    		if(answerCount>0){
    			String answersString = surveyDao.getAllAnswers(ids);
        		String answerResult = RemoteConnectionUtil.pushAnswers(""+context.getText(R.string.answerurl),""+context.getText(R.string.brandid),context,answersString,false);
        		if("SUCCESS".equalsIgnoreCase(answerResult)){
        			surveyDao.updateAnswers(ids);
                }
    		}
    	}
    	surveyDao.close();
    }
}
