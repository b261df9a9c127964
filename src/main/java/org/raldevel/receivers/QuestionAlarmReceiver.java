/*
 * Synchronises the local survey store with the server on each broadcast. The string from
 * getQuestionSync is sent as the request input. The JSON reply is walked from surveys down to
 * pages, questions and options, and each level is written through SurveyDao. Next, the listed
 * deleted options, questions, pages and surveys are cleared. Last, every collected image path is
 * downloaded. The populate methods share the open DAO and fill imageUrls as they go, so they must
 * run between open and close in onReceive.
 */
package org.raldevel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.util.RemoteConnectionUtil;

public class QuestionAlarmReceiver extends BroadcastReceiver {

	private SurveyDao surveyDao;
	/**
	 * Image paths are held as map keys, so duplicates collapse and a path shared by several items
	 * is downloaded once.
	 */
	private HashMap<String, String> imageUrls = new HashMap<String, String>();
	/**
	 * Gets one id for each survey whose createSurvey call returned without throwing.
	 */
	private List<String> surveyIds = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no context there are no resource strings and no DAO, so the broadcast is ignored.
		if (context != null) {
			surveyDao = new SurveyDao(context);
			surveyDao.open();
			String questionDataInput = surveyDao.getQuestionSync();
			String questionData = RemoteConnectionUtil.getQuestions("" + context.getText(R.string.questionurl), "" + context.getText(R.string.brandid), context,
					false, questionDataInput);
			try {
				// A null or empty reply skips all parsing, and the finally block still closes the
				// DAO.
				if (questionData != null) {
					if (!"".equals(questionData)) {
						JSONObject json = new JSONObject(questionData);
						// The surveys key and all four deleted keys must be present. A missing key
						// throws JSONException before any survey is written, which aborts the
						// whole sync.
						JSONArray surveyArr = json.getJSONArray("surveys");
						String deletedSurveyStr = json.getString("deletedsurveys");
						String deletedPageStr = json.getString("deletedpages");
						String deletedQuestionStr = json.getString("deletedquestions");
						String deletedOptionStr = json.getString("deletedoptions");
						// getJSONArray throws rather than returns null, so a survey, page or
						// question without its child array aborts the rest of the walk, the clears
						// and the downloads. Items already written stay stored.
						if (surveyArr != null && surveyArr.length() > 0) {
							for (int i = 0; i < surveyArr.length(); i++) {
								JSONObject surveyItem = surveyArr.getJSONObject(i);
								// Each parent row is written before its children are read. A
								// failure inside a populate method is caught there, so the walk
								// continues with that item's children.
								populateSurvey(surveyItem);
								JSONArray pageArr = surveyItem.getJSONArray("pages");
								if (pageArr != null && pageArr.length() > 0) {
									for (int j = 0; j < pageArr.length(); j++) {
										JSONObject pageItem = pageArr.getJSONObject(j);
										populatePage(pageItem);
										JSONArray questionArr = pageItem.getJSONArray("questions");
										if (questionArr != null && questionArr.length() > 0) {
											for (int k = 0; k < questionArr.length(); k++) {
												JSONObject questionItem = questionArr.getJSONObject(k);
												populateQuestion(questionItem);
												JSONArray optionArr = questionItem.getJSONArray("options");
												if (optionArr != null && optionArr.length() > 0) {
													for (int l = 0; l < optionArr.length(); l++) {
														JSONObject optionItem = optionArr.getJSONObject(l);
														populateOption(optionItem);
													}
												}
											}
										}
									}
								}
							}
						}
						// Deletes run children first (options, questions, pages, then surveys),
						// and only after all inserts from this reply.
						surveyDao.clearOptions(deletedOptionStr);
						surveyDao.clearQuestions(deletedQuestionStr);
						surveyDao.clearPages(deletedPageStr);
						surveyDao.clearSurveys(deletedSurveyStr);
						// The keys are copied into a list before downloading, so the loop does not
						// iterate the map directly.
						List<String> imageList = new ArrayList<>();
						imageList.addAll(imageUrls.keySet());
						if (imageList != null && imageList.size() > 0) {
							for (String imageUrl : imageList) {
								// downloadFromUrl appends each path to the server image path; a
								// literal "null" from the JSON is skipped.
								if (imageUrl != null && !"".equals(imageUrl) && !"null".equalsIgnoreCase(imageUrl)) {
									RemoteConnectionUtil.downloadFromUrl(context, "" + context.getText(R.string.serverimagepath), imageUrl);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				// malformed server response is ignored
			} finally {
				// The DAO is closed whether parsing succeeded or threw.
				surveyDao.close();
			}
		}
	}

	/**
	 * Reads one survey's fields as strings and stores them. A missing field throws inside the try
	 * and is swallowed, so that survey row and its image are skipped without notice.
	 */
	private void populateSurvey(JSONObject jObject) {
		try {
			String id = jObject.getString("id");
			String name = jObject.getString("name");
			String status = jObject.getString("status");
			String version = jObject.getString("version");
			String startDate = jObject.getString("startDate");
			String endDate = jObject.getString("endDate");
			String countOfPages = jObject.getString("countOfPages");
			String image = jObject.getString("image");
			surveyDao.createSurvey(id, name, status, version, startDate, endDate,
					image, countOfPages);
			// Runs only if createSurvey returned without throwing.
			surveyIds.add(id);
			// An image is queued only if it is non-empty, is not the text null, and contains the
			// substring data anywhere. For example, uploads/data/a.png is queued and a.png is not.
			if (image != null && !"".equals(image)
					&& !"null".equalsIgnoreCase(image) && image.indexOf("data") >= 0) {
				imageUrls.put(image, image);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores one page the same way as populateSurvey, but prints the exception to standard output
	 * instead of dropping it silently.
	 */
	private void populatePage(JSONObject jObject) {
		try {
			String id = jObject.getString("id");
			String name = jObject.getString("name");
			String isVisible = jObject.getString("isVisible");
			String version = jObject.getString("version");
			String pageOrder = jObject.getString("pageOrder");
			String countOfQuestions = jObject.getString("countOfQuestions");
			String surveyId = jObject.getString("surveyId");
			String layout = jObject.getString("layout");
			String leftmargin = jObject.getString("leftMargin");
			String rightmargin = jObject.getString("rightMargin");
			String width = jObject.getString("width");
			String image = jObject.getString("image");
			String isLastPage = jObject.getString("isLastPage");
			// The argument order follows createPage, not the read order (pageOrder comes before
			// isVisible), so keep the two aligned when adding fields.
			surveyDao.createPage(id, name, pageOrder, isVisible, version,
					surveyId, layout, countOfQuestions, leftmargin, rightmargin, width,image,isLastPage);
			if (image != null && !"".equals(image)
					&& !"null".equalsIgnoreCase(image) && image.indexOf("data") >= 0) {
				imageUrls.put(image, image);
			}
		} catch (Exception e) {
			System.out.println("exception " + e);
		}
	}

	/**
	 * Stores one question. The lower-case key isenabled must be present, or the question is
	 * skipped.
	 */
	private void populateQuestion(JSONObject jObject) {
		try {
			String id = jObject.getString("id");
			String name = jObject.getString("name");
			String version = jObject.getString("version");
			String isCompulsary = jObject.getString("isCompulsary");
			String validationNumberType = jObject.getString("validationNumberType");
			String type = jObject.getString("type");
			String textFieldType = jObject.getString("textFieldType");
			String validation = jObject.getString("validation");
			String validationNumber1 = jObject.getString("validationNumber1");
			String validationNumber2 = jObject.getString("validationNumber2");
			String pageId = jObject.getString("pageId");
			String countOfOptions = jObject.getString("countOfOptions");
			String questionOrder = jObject.getString("questionOrder");
			String noofdigits = jObject.getString("noofdigits");
			String isEnabled = jObject.getString("isenabled");
			// validationNumberType is passed after validation, not in the order it was read.
			surveyDao.createQuestion(id, name, isCompulsary, version,
					type, textFieldType, validation, validationNumberType, validationNumber1, validationNumber2, pageId, countOfOptions, questionOrder,noofdigits, isEnabled);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores one option and queues both its normal and selected image paths under the same test as
	 * surveys and pages.
	 */
	private void populateOption(JSONObject jObject) {
		try {
			String id = jObject.getString("id");
			String name = jObject.getString("name");
			String action = jObject.getString("action");
			String version = jObject.getString("version");
			String imageUrl = jObject.getString("imageUrl");
			String relatedQuestion = jObject.getString("relatedQuestion");
			String selectedImageUrl = jObject.getString("selectedImageUrl");
			String questionId = jObject.getString("questionId");
			// The stored line number is always the string 0.
			String linenumber = "0";
			// the field must be present, its value is not used
			jObject.getString("linenumber");
			surveyDao.createOption(id, name,action, version, imageUrl,
					selectedImageUrl, relatedQuestion,questionId,linenumber);
			if (imageUrl != null && !"".equals(imageUrl)
					&& !"null".equalsIgnoreCase(imageUrl) && imageUrl.indexOf("data") >= 0) {
				imageUrls.put(imageUrl, imageUrl);
			}
			// The selected-state image is tested on its own, so an option may queue zero, one or
			// two paths.
			if (selectedImageUrl != null && !"".equals(selectedImageUrl)
					&& !"null".equalsIgnoreCase(selectedImageUrl) && selectedImageUrl.indexOf("data") >= 0) {
				imageUrls.put(selectedImageUrl, selectedImageUrl);
			}
		} catch (Exception e) {
		}
	}

}
