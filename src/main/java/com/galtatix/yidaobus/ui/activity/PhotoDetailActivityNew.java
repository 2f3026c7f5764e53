/*
 * Shows one photo's details and its comments, and lets a logged-in user praise the photo or post a
 * comment. onCreate takes a PhotoItem from the intent and calls requestPicture. successResListener
 * parses the JSON reply into photoDetail, fills the inflated header view and puts the comments
 * into the list. Clicks on send and praise go to sendComment and requestPraise, whose listeners
 * update photoDetail, the counters and the list, then set RESULT_OK. All requests go through the
 * one Volley queue from VolleyTool and share errorListener. A progress dialog opens before each
 * request and each listener closes it.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.adapter.PhotoDetailCommentAdapter;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.PhotoDetail;
import com.galtatix.yidaobus.model.PhotoDetail.PhotoDetailComment;
import com.galtatix.yidaobus.model.PhotoItem;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.NetUtil;
import com.galtatix.yidaobus.utils.TimeUtil;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailActivityNew extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag for the debug log of the raw detail response.
	 */
	private static final String TAG = PhotoDetailActivityNew.class
			.getSimpleName();

	/**
	 * Header holding the photo, author, upload text and counters. It is inflated on its own and
	 * added to the list only once a detail response with a picture has been parsed.
	 */
	private View headerView;
	private ListView commentsxlistview;
	private TextView msgView;
	private LinearLayout dataLayout;
	private NetworkImageView photoImgview, userIcon;
	private TextView createTimeTxtView, userNameTxtview, uploadcommentTxtview,
			praiseTxtView, commentsTxtView;

	private EditText commentEdt;
	private ImageView faceImgView;
	private TextView sendTxtView;

	/**
	 * Id taken from the intent's PhotoItem. sendComment posts with it, while praise uses the id
	 * the server returned in photoDetail.
	 */
	private String pictureId;
	private PhotoItem item;
	private Context mContext;

	/**
	 * Stays null until successResListener builds it from the reply's picture array. The praise
	 * click reads it, so praising depends on the detail response having arrived.
	 */
	private PhotoDetail photoDetail = null;
	/**
	 * Created either by the detail response or by the first locally added comment. Later comments
	 * are appended to it.
	 */
	private PhotoDetailCommentAdapter commentAdapter;
	/**
	 * Twice the thumbnail height: a thumbnail 150 px high gives a 300 px image slot.
	 */
	private int picHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.photo_details_new, BaseTitleBarActivity.TitleType.Normal);
		mContext  = this;
        setTitleTxt("照片详情");
		initUI();

		// Without a network this only swaps the data layout for a message. Reading the intent and
		// calling requestPicture still run afterwards.
		if (!NetUtil.isNetAvaliable(mContext)) {
			msgView.setVisibility(View.VISIBLE);
			msgView.setText(R.string.no_net);
			dataLayout.setVisibility(View.GONE);
		}
		if (getIntent() != null) {
			item = (PhotoItem) getIntent().getSerializableExtra("photoitem");
			if (item != null) {
				pictureId = item.getPhotoid();
				int height = item.getThumbnailHeight();
				picHeight = 2 * height;
				// Fixing the height before the image loads lays the header out at its final size
				// while the placeholder shows.
				photoImgview.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, picHeight));
				requestPicture(pictureId);
			} else {
				ToastUtil.shortShow(mContext, "数据有误");
			}
		}
	}

	private void initUI() {
		commentsxlistview = (ListView) findViewById(R.id.comments_xlistview);
		msgView = (TextView) findViewById(R.id.msg);
		dataLayout = (LinearLayout) findViewById(R.id.data_layout);

		// Inflated with a null parent because the ListView attaches it later through
		// addHeaderView.
		headerView = LayoutInflater.from(mContext).inflate(
				R.layout.photo_header_layout, null);
		photoImgview = (NetworkImageView) headerView
				.findViewById(R.id.network_image_view);

		createTimeTxtView = (TextView) headerView
				.findViewById(R.id.create_time_txtview);
		praiseTxtView = (TextView) headerView.findViewById(R.id.praise_txtview);
		commentsTxtView = (TextView) headerView
				.findViewById(R.id.comments_txtview);
		userIcon = (NetworkImageView) headerView
				.findViewById(R.id.netimgview_user_icon);
		userNameTxtview = (TextView) headerView
				.findViewById(R.id.txtView_user_name);
		uploadcommentTxtview = (TextView) headerView
				.findViewById(R.id.txtview_upload_comment);

		commentEdt = (EditText) findViewById(R.id.edit_comment);
		// A key-down of Enter only hides the soft keyboard and consumes the event, so Enter
		// neither sends nor reaches the text. Other keys return false and are typed as usual.
		commentEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEdt.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		sendTxtView = (TextView) findViewById(R.id.send_btn);

		sendTxtView.setOnClickListener(this);
		praiseTxtView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// The text is taken as typed, with no trimming, so a comment of only spaces is not
			// empty and is posted.
			String comment = commentEdt.getText().toString();
			if (NetUtil.isNetAvaliable(mContext)) {
				sendComment(comment);
			} else {
				ToastUtil.shortShow(mContext, R.string.no_net_msg);
			}

			break;
		case R.id.praise_txtview:
			String picId = photoDetail.getPhotoid();
			requestPraise(picId);
			break;
		case R.id.imgview_face_btn:
			ToastUtil.shortShow(mContext, "表情");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order: already praised, then missing id, then login. Each failure
	 * toasts or shows the login dialog and returns before the progress dialog opens, so no dialog
	 * is left showing.
	 */
	private void requestPraise(final String pictureId) {
		if (photoDetail.IsPraised()) {
			ToastUtil.shortShow(mContext, "你已经点赞过!");
			return;
		}
		if (TextUtils.isEmpty(pictureId)) {
			ToastUtil.shortShow(mContext, "数据有误");
			return;
		}
		User user = UserManger.getInstance().getUser();
		if (user == null) {
			UIHelper.showLoginDialog(this);
			return;
		}

		showProgressDialog(R.string.loading);
		final String userId = user.getUserId();
		final String userName = user.getUserName();
		final String accessToken = user.getAccessToken();
		// For a POST, Volley sends the map from getParams as a form-encoded body. The user's token
		// and identity are captured in final locals when the request is built.
		StringRequest praiseRequest = new StringRequest(Request.Method.POST,
				BusConfig.URL_PRAISING, praiseResListener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				params.put("user_id", userId);
				params.put("user_name", userName);
				params.put("picture_id", pictureId);
				return params;
			}
		};

		getRequestQueue().add(praiseRequest);
		getRequestQueue().start();
	}

	/**
	 * ret_code defaults to -1 when absent. With 200 and a non-null result the praise counts: the
	 * stored count string goes, say, from "12" to "13" and is shown. With 200 but no result the
	 * server already had the praise, so only the flag is set. Any other code clears the flag.
	 * Parse errors, including a non-numeric praise count, are caught and printed after the dialog
	 * is already dismissed.
	 */
	private Response.Listener<String> praiseResListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			dissmissProgressDialog();
			int retCode = -1;
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject praiseRes = new JSONObject(response);
					retCode = praiseRes.isNull("ret_code") ? -1 : praiseRes
							.getInt("ret_code");
					if (retCode == 200) {
						String result = praiseRes.isNull("result") ? null
								: praiseRes.getString("result");
						if (result != null) {
							ToastUtil.shortShow(mContext, "点赞成功");
							photoDetail.setIsPraised(true);
							int totalPraise = (Integer.valueOf(photoDetail
									.getPraise()) + 1);
							photoDetail.setPraise(totalPraise + "");
							praiseTxtView.setText(photoDetail.getPraise() + "");
							// Tells the calling screen that the photo's data changed.
							setResult(RESULT_OK);
						} else {
							ToastUtil.shortShow(mContext, "您已经点赞过!");
							photoDetail.setIsPraised(true);
						}

					} else {
						photoDetail.setIsPraised(false);
						ToastUtil.shortShow(mContext, "请求出错");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Rejects empty text, a missing picture id and a logged-out user, in that order, before any
	 * dialog or request.
	 */
	private void sendComment(final String comment) {
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.shortShow(mContext, "请填写评论!");
			return;
		}
		final String picId = this.pictureId;
		if (TextUtils.isEmpty(picId)) {
			ToastUtil.shortShow(mContext, "获取图片信息有误");
			return;
		}

		UserManger userMana = UserManger.getInstance();
		if (!userMana.isLogin()) {
			UIHelper.showLoginDialog(this);
			return;
		}
		showProgressDialog();
		// The user is read from UserManger after isLogin succeeded; each field is copied into a
		// final local for getParams.
		final String userId = userMana.getUser().getUserId();
		final String userName = userMana.getUser().getUserName();
		final String accessToken = userMana.getUser().getAccessToken();
		StringRequest request = new StringRequest(Request.Method.POST,
				BusConfig.URL_COMMENT_URL, commentResponse, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				params.put("picture_id", picId);
				params.put("user_id", userId);
				params.put("user_name", userName);
				params.put("content", comment);
				return params;
			}
		};
		getRequestQueue().add(request);
		getRequestQueue().start();
	}

	/**
	 * An empty reply toasts and stops. Otherwise ret_code, ret_msg and result.comment_id are read;
	 * any that are missing fall back to -1, "" and "". A non-200 code shows the server's ret_msg.
	 * Only JSONException is caught here.
	 */
	Response.Listener<String> commentResponse = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			dissmissProgressDialog();
			int retCode = -1;
			String msg = "";
			if (TextUtils.isEmpty(response)) {
				ToastUtil.shortShow(mContext, "数据错误");
				return;
			}
			try {
				JSONObject res = new JSONObject(response);
				retCode = res.isNull("ret_code") ? -1: res.getInt("ret_code");
				msg = res.isNull("ret_msg") ? "": res.getString("ret_msg");
				JSONObject resultJ = res.isNull("result") ? null: res.getJSONObject("result");
				// A reply without result, or whose result lacks comment_id, still succeeds with an
				// empty comment id.
				String commentId = resultJ == null || resultJ.isNull("comment_id") ? "": resultJ.getString("comment_id");

				if (retCode == 200) {
					InputMethodManager imm = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// Hides the keyboard if it is shown; it stays hidden if it already was.
					imm.hideSoftInputFromWindow(commentEdt.getWindowToken(), 0);
					ToastUtil.shortShow(mContext, "评论成功");
					// addNewComment reads the text from the edit box at this moment, not the
					// string that was sent, and clears the box afterwards.
					addNewComment(commentId);
					setResult(RESULT_OK);
				} else {
					ToastUtil.shortShow(mContext, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Builds the new comment locally instead of reloading the details. The author fields are
	 * filled only while a user is logged in.
	 */
	private void addNewComment(String commentId) {
		PhotoDetailComment comment = new PhotoDetailComment();
		comment.commentId = commentId;
		UserManger userMana = UserManger.getInstance();
		if (userMana.isLogin()) {
			comment.userId = userMana.getUser().getUserId();
			comment.userName = userMana.getUser().getUserName();
			comment.faceUrl = userMana.getUser().getUserIcon();
		}
		comment.content = commentEdt.getText().toString();
		// Seconds since the epoch: 12345678 ms becomes 12345 s, matching the seconds-based
		// comment_time parsed from the server.
		comment.contentTime = System.currentTimeMillis() / 1000;

		// With an adapter, the comment is appended, the list scrolls to the last adapter position
		// and the counter shows the adapter's item count. Without one, a one-item list starts a
		// new adapter and the counter text is left unchanged.
		if (commentAdapter != null) {
			commentAdapter.addNewItem(comment);
			commentsxlistview.setSelection(commentAdapter.getCount() - 1);
			commentsTxtView.setText(String.valueOf(commentAdapter.getCount()));
			commentEdt.setText("");
		} else {
			List<PhotoDetailComment> commentList = new ArrayList<PhotoDetailComment>();
			commentList.add(comment);
			commentAdapter = new PhotoDetailCommentAdapter(mContext,commentList);
			commentsxlistview.setAdapter(commentAdapter);
			commentEdt.setText("");
		}
	}

	/**
	 * Parses the detail reply in one try block, then fills the header, the comment list and the
	 * counters from photoDetail. Any exception mid-parse jumps to the catch, and whatever
	 * photoDetail already holds is still shown below.
	 */
	private Response.Listener<String> successResListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Logger.d(TAG, "response : " + response);
			dissmissProgressDialog();
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					int retCode = jsonObj.isNull("ret_code") ? -1 : jsonObj
							.getInt("ret_code");
					if (retCode == 200) {
						JSONObject resultJson = jsonObj.isNull("result") ? null
								: jsonObj.getJSONObject("result");
						if (resultJson != null) {
							JSONArray pictures = resultJson.isNull("picture") ? null
									: resultJson.getJSONArray("picture");
							JSONArray commentsJsonArray = resultJson
									.isNull("comment") ? null : resultJson
									.getJSONArray("comment");
							// The praise count is kept as a string and defaults to "0" when
							// absent.
							String praise = resultJson.isNull("praise") ? "0"
									: resultJson.getString("praise");
							if (pictures != null) {
								// photoDetail is created before the first array element is read,
								// so it is non-null even if reading that element fails.
								photoDetail = new PhotoDetail();
								// Only the first entry of the picture array is used.
								JSONObject picJson = (JSONObject) pictures.get(0);
								String picId = picJson.isNull("picture_id") ? ""
										: picJson.getString("picture_id");
								String picPath = picJson
										.isNull("picture_path") ? ""
										: picJson.getString("picture_path");
								// -1 marks an unknown upload time; the header shows "unknown" when
								// TimeUtil returns an empty string.
								long uploadTime = picJson.isNull("upload_time") ? -1
										: picJson.getLong("upload_time");
								// A missing caption is replaced by a resource placeholder text.
								String content = picJson.isNull("content") ? getResources()
										.getString(R.string.comment_nothing)
										: picJson.getString("content");
								// The server sends line breaks as the "&#10;" entity; they are
								// removed rather than turned into newlines.
								content = content.replace("&#10;", "");
								String weiboName = picJson.isNull("weibo_name") ? ""
										: picJson.getString("weibo_name");
								String place = picJson.isNull("place") ? ""
										: picJson.getString("place");
								String faceUrl = picJson.isNull("face_url") ? ""
										: picJson.getString("face_url");
								photoDetail.setPhotoid(picId);
								photoDetail.setLocation(place);
								photoDetail.setWeiboName(weiboName);
								photoDetail.setComment(content);
								photoDetail.setPicPath(picPath);
								photoDetail.setFaceUrl(faceUrl);
								photoDetail.setUploadTime(uploadTime);
							}

							// Left null when the comment array is missing or empty. Further down,
							// null becomes the "no comment" placeholder row.
							List<PhotoDetailComment> comments = null;
							if (commentsJsonArray != null) {
								int len = commentsJsonArray.length();
								if (len > 0) {
									comments = new ArrayList<PhotoDetailComment>();
									for (int j = 0; j < len; j++) {
										PhotoDetailComment comment = new PhotoDetailComment();
										JSONObject commentJSon = (JSONObject) (commentsJsonArray
												.get(j));
										String commentId = commentJSon
												.isNull("comment_id") ? ""
												: commentJSon
														.getString("comment_id");
										String pictureId = commentJSon
												.isNull("picture_id") ? ""
												: commentJSon
														.getString("picture_id");
										String userId = commentJSon
												.isNull("user_id") ? ""
												: commentJSon
														.getString("user_id");
										String userName = commentJSon
												.isNull("user_name") ? ""
												: commentJSon
														.getString("user_name");
										String content = commentJSon
												.isNull("content") ? ""
												: commentJSon
														.getString("content");
										long contentTime = commentJSon
												.isNull("comment_time") ? -1
												: commentJSon
														.getLong("comment_time");
										String faceUrl = commentJSon
												.isNull("face_url") ? ""
												: commentJSon
														.getString("face_url");
										String weiboName = commentJSon
												.isNull("weibo_name") ? ""
												: commentJSon
														.getString("weibo_name");

										comment.commentId = commentId;
										comment.pictureId = pictureId;
										comment.userId = userId;
										comment.userName = userName;
										comment.content = content;
										// The re-decoded copy only feeds the debug log. Its
										// checked encoding exception is covered by the outer
										// catch.
										String c = new String(
												content.getBytes(), "utf-8");
										Logger.d("comment_txt", c);
										comment.contentTime = contentTime;
										comment.faceUrl = faceUrl;
										comment.weiboName = weiboName;
										comments.add(comment);
									}
								}
							}

							// Praise and comments are stored only when a picture entry was parsed.
							// Otherwise they are dropped.
							if (photoDetail != null) {
								photoDetail.setPraise(praise);
								photoDetail.setCommnetList(comments);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (photoDetail != null) {
					String picPath = photoDetail.getPicPath();
					// Placeholders are set before the URL so the default picture shows while
					// loading and again if loading fails.
					photoImgview
							.setDefaultImageResId(R.drawable.loading_img_detail_default);
					photoImgview
							.setErrorImageResId(R.drawable.loading_img_detail_default);
					if (!TextUtils.isEmpty(picPath))
						photoImgview
								.setImageUrl(
										BusConfig.URL_BASE + picPath,
										VolleyTool.getInstance(mContext)
												.getImageLoader());

					userIcon.setDefaultImageResId(R.drawable.default_user_head);
					userIcon.setErrorImageResId(R.drawable.default_user_head);
					String userHeadIcon = photoDetail.getFaceUrl();
					if (!TextUtils.isEmpty(userHeadIcon)) {
						userIcon.setImageUrl(userHeadIcon, VolleyTool
								.getInstance(mContext).getImageLoader());
					}
					String usernameStr = photoDetail.getWeiboName();
					if (TextUtils.isEmpty(usernameStr)) {
						usernameStr = getResources().getString(
								R.string.unknown);
					}
					userNameTxtview.setText(usernameStr);
					String uploadComment = photoDetail.getComment();
					if (TextUtils.isEmpty(uploadComment))
						uploadComment = "";
					uploadcommentTxtview.setText(uploadComment);
                    // This comes before setAdapter further down, since older Android ListViews
                    // reject headers added after an adapter is set.
                    commentsxlistview.addHeaderView(headerView);
				}

				// Nothing to show when the response carried no picture
				if (photoDetail == null) {
					return;
				}

				// When there are no comments the list shows one placeholder row whose text is the
				// "no comment" string. The counter stays "0" instead of counting that row.
				String commentsNum = "0";
				List<PhotoDetailComment> comments = new ArrayList<PhotoDetailComment>();
				if (photoDetail.getCommnetList() == null){
                    PhotoDetailComment comment = new PhotoDetailComment();
                    comment.content = getString(R.string.text_no_comment);
                    comments.add(comment);
                }
				else {
                    comments = photoDetail.getCommnetList();
                    commentsNum = comments.size() + "";
                }
				// A new adapter replaces any earlier one, including one made by addNewComment.
				commentAdapter = new PhotoDetailCommentAdapter(mContext,comments);
				commentsxlistview.setAdapter(commentAdapter);
				commentsTxtView.setText(commentsNum);

				// The stored upload time may be -1 when the server omitted it.
				String uploadTime = TimeUtil.parseTimeYMD(
						photoDetail.getUploadTime());
				if (TextUtils.isEmpty(uploadTime))
					uploadTime = getResources().getString(
							R.string.unknown);
				createTimeTxtView.setText(uploadTime);

				String praiseNum = photoDetail.getPraise() + "";
				praiseTxtView.setText(praiseNum);
			}
		}
	};

	/**
	 * Shared by all three requests. It closes the dialog and shows one generic toast, whatever the
	 * error.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dissmissProgressDialog();
			String msg = error.getMessage();
			ToastUtil.shortShow(mContext, "请求错误!");
		}
	};

	/**
	 * No network only produces a toast; the request is still queued. An empty id sends nothing and
	 * opens no dialog.
	 */
	private void requestPicture(final String pictureId) {
		if (!NetUtil.isNetAvaliable(mContext)) {
			ToastUtil.shortShow(mContext, getString(R.string.no_net_msg));
		}

		if (!TextUtils.isEmpty(pictureId)) {
			showProgressDialog(getResources().getString(R.string.loading));
			StringRequest detailsRequest = new StringRequest(Request.Method.POST,
					BusConfig.URL_PICTURE_DETAILS, successResListener,
					errorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// The detail request uses the app's client credentials, not the user's token,
					// so viewing needs no login.
					params.put("client_id", BusConfig.CLENT_ID);
					params.put("client_secret", BusConfig.CLENT_SECRET);
					params.put("picture_id", pictureId);
					return params;
				}
			};

			getRequestQueue().add(detailsRequest);
			getRequestQueue().start();
		}
	}

	/**
	 * Every request uses the same queue from the VolleyTool singleton, keyed by this activity's
	 * context.
	 */
	private RequestQueue getRequestQueue() {
		return VolleyTool.getInstance(mContext).getRequestQueue();
	}
}
