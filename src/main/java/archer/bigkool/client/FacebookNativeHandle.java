/*
 * Bridges Facebook login and friend invites to the native game layer. inital must run first with
 * an Activity context: it stores the context and callback manager and registers callbacks on the
 * game request dialog and the login manager. doLoginFB and doInviteFriend start flows whose
 * results come back through those callbacks or a Graph request callback. Each outcome reaches the
 * game through the native methods at the end of the class. The shared isAddMorePermissions flag
 * marks a login made only to gain the friends permission, so its result resumes the invite instead
 * of being reported as a login.
 */
package archer.bigkool.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookNativeHandle {
	private static final int TYPE_CREATE_LIST_FRIEND_FACEBOOK = 0;
	private static final int TYPE_UPDATE_LIST_FRIEND_FACEBOOK = 1;
	/** Shown by the game when an invite can't go on. */
	private static final String MESSAGE_INVITE_FRIEND_ERROR = "Có lỗi xảy ra trong quá trình mời bạn. Xin bạn vui lòng thử lại!";
	
	private static CallbackManager callbackManager;
	
	private static GameRequestDialog requestDialog;
	private static Context mContext;
	
	/**
	 * Set only in doInviteFriend, and cleared by whichever login callback next sees it set.
	 */
	private static Boolean isAddMorePermissions = false;
	
	public static void inital(Context context, CallbackManager cb) {
		mContext = context;
		callbackManager = cb;
		//get dialog from activity
		requestDialog = new GameRequestDialog((Activity)context);
		
		// When requests are sent, the recipient ids are joined with commas and passed to the game
		// with their count; a cancel reports nothing.
		requestDialog.registerCallback(callbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				List<String> listRecipients = result.getRequestRecipients();
				String strListRecipients = TextUtils.join(",", listRecipients);
				
				Log.d("debug", "strListRecipients: " + strListRecipients);
				sendListFriendInviteToCocos(strListRecipients, listRecipients.size());
			}
	
			public void onCancel() {
				
			}
	
			public void onError(FacebookException error) {
				showMessageDialogWith(MESSAGE_INVITE_FRIEND_ERROR);
			}
		});
		
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// A success after a permission-only login retries the invite from the first page,
				// with an empty cursor.
				if (isAddMorePermissions) {
					isAddMorePermissions = false;
					doInviteFriend("");
				}
				else {
					String userID = AccessToken.getCurrentAccessToken().getUserId();
		            String token = AccessToken.getCurrentAccessToken().getToken();
		            Log.d("debug", "userID: " + userID);
					// Code "200" marks success; onCancel reports "2" and onError reports "1", both
					// with an empty id and token.
					loginFBCallbackCocos("200", userID, token);
				}
			}
	
			@Override
			public void onCancel() {
				if (isAddMorePermissions) {
					isAddMorePermissions = false;
				}
				else {
					Log.d("debug", "onCancel");
					loginFBCallbackCocos("2", "", "");
				}
			}
	
			@Override
			public void onError(FacebookException exception) {
				Log.d("debug", "onError: " + exception.getMessage());
				if (isAddMorePermissions) {
					isAddMorePermissions = false;
				}
				else {
					loginFBCallbackCocos("1", "", "");
					// logOut runs after the error is reported, so the next attempt starts without
					// a session.
					LoginManager.getInstance().logOut();
				}
			}
	    });
	}
	
	public static String doLoginFB() {
		Log.d("debug", "doLoginFB with appID: " + FacebookSdk.getApplicationId());
		String rtn = "OK";
		
		// The token is cleared before the login request, so isFacebookLogin and getUserId report
		// no user until the login callback succeeds.
		AccessToken.setCurrentAccessToken(null);
		
		List<String> permissionNeeds = Arrays.asList("public_profile");
		LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, permissionNeeds);
		
		// The result is always "OK"; the real login outcome arrives later through
		// loginFBCallbackCocos.
		return rtn;
	}
	
	public static boolean isFacebookLogin() {
		Log.d("debug", "isFacebookLogin");
		boolean rtn = (AccessToken.getCurrentAccessToken() != null) && (AccessToken.getCurrentAccessToken().getUserId() != null) && (AccessToken.getCurrentAccessToken().getUserId() != "");
		
		return rtn;
	}
	
	public static String getUserId() {
		Log.d("debug", "getUserId");
		String rtn = "";
		if ((AccessToken.getCurrentAccessToken() != null) && (AccessToken.getCurrentAccessToken().getUserId() != null) && (AccessToken.getCurrentAccessToken().getUserId() != "")) {
			rtn = AccessToken.getCurrentAccessToken().getUserId();
		}
		
		return rtn;
	}
	
	/**
	 * strAfter is a paging cursor in the game's form, with '(' in place of '%'; an empty value
	 * means the first page.
	 */
	public static void doInviteFriend(String strAfter) {
		Log.d("debug", "strAfter: " + strAfter);
		// ask for the user_friends permission first if it is missing
		if (AccessToken.getCurrentAccessToken() != null){
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			 // Without user_friends, a new login asks for that permission and the method returns.
			 // The login callback then calls this method again with an empty cursor.
			 if (!accessToken.getPermissions().contains("user_friends")){
		        	isAddMorePermissions = true;
		        	LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("user_friends"));
		        	return;
		         }
		}
			
		// Each outcome handled in doRequestGetListFriend (failed token check, Graph error or
		// completed response) calls hideBI to match this showBI.
		showBI();
		doRequestGetListFriend(true, revertToStringURL(strAfter));
	}
	
	/**
	 * Replaces every '%' with '(' before the cursor is handed to the game, so "ab%3D" becomes
	 * "ab(3D". revertToStringURL undoes this when the cursor comes back.
	 */
	private static String convertToStringURL(String nextRequest) {
		StringBuilder newNextRQ = new StringBuilder(nextRequest);
		
		for (int i = 0; i < nextRequest.length(); i++) {
			if (nextRequest.charAt(i) == '%') {
				newNextRQ.setCharAt(i,'(');
			}
		}
		
		return newNextRQ.toString();
	}
	
	/**
	 * Inverse of convertToStringURL: "ab(3D" becomes "ab%3D" again.
	 */
	private static String revertToStringURL(String str) {
		StringBuilder rtn = new StringBuilder(str);
		
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '(') {
				rtn.setCharAt(i,'%');
			}
		}
		
		return rtn.toString();
	}
	
	/**
	 * Fetches one page of at most 20 friends. isInviteable selects the invitable list, and
	 * doInviteFriend always passes true.
	 */
	private static void doRequestGetListFriend(Boolean isInviteable, final String strAfter) {
		String strFriendKey = "/me/friends";
		int limit = 20;
		
		if (isInviteable) {
			strFriendKey = "/me/invitable_friends";
		}
		
		Log.d("debug", "strAfter: " + strAfter);
		Bundle parameters = new Bundle();
		parameters.putString("limit", "" + limit);
		// An empty cursor requests the first page; the same emptiness later chooses the create
		// type over the update type.
		if (!strAfter.equalsIgnoreCase("")) {
			parameters.putString("after", strAfter);
		}
		else {
			Log.d("debug", "strAfter RO~NG");
		}
		
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                strFriendKey,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    	if (response.getError() != null) {
                    		hideBI();
                    		showMessageDialogWith(MESSAGE_INVITE_FRIEND_ERROR);
                    		return;
                    	}
                    	ArrayList<String> listUserID = new ArrayList<String>();
                    	ArrayList<String> listAvar = new ArrayList<String>();
                    	ArrayList<String> listName = new ArrayList<String>();
            	        try {
            	        	// A missing key ends the loop, but entries already collected are still
            	        	// sent. Each item is added only after all three of its values are
            	        	// read, so the three lists stay the same length.
            	        	JSONArray ja = response.getJSONObject().getJSONArray("data");
            	        	
            	        	for (int i = 0; i < ja.length(); i++) {
            	                JSONObject jo = ja.getJSONObject(i);
            	                
            	                String userID = jo.getString("id");
            	                String avarString = jo.getJSONObject("picture").getJSONObject("data").getString("url");
            	                String iNameString = jo.getString("name");
      	                
            	                listName.add(iNameString);
                	            listAvar.add(avarString);
                	            listUserID.add(userID);	
                	            if (i == 0) {
                	            	Log.d("debug", "iNameString: " + iNameString);
                	            }
                	        }
            	        }
            	        catch (Exception e) {
            	        	
            	        }
 
            	        String nextRequest = "";
            	        try {
            	        	// When the response has no after cursor, nextRequest stays empty.
            	        	nextRequest = response.getJSONObject().getJSONObject("paging").getJSONObject("cursors").getString("after");
            	        }
            	        catch (Exception e) {
            	        	
            	        }
            	        
            	        // The three lists are joined with commas, and the game matches id, name
            	        // and picture by position.
            	        String strListUserID = TextUtils.join(",", listUserID);
            	        String strListAvar = TextUtils.join(",", listAvar);
            	        String strListName = TextUtils.join(",", listName);
            	        
            	        Log.d("debug", "nextRequest " +  nextRequest + " convert: " +  convertToStringURL(nextRequest));
                      
            	        hideBI();
            	        // A first-page request (empty strAfter) sends type 0 to build the list,
            	        // and a later page sends type 1 to extend it.
            	        if (strAfter.equals("")) {
            	        	Log.d("debug", "strAfter == RO~NG -> creat nextRequest - " + convertToStringURL(nextRequest));
            	        	showListFriendFBWithData(strListUserID, strListName, strListAvar, convertToStringURL(nextRequest), TYPE_CREATE_LIST_FRIEND_FACEBOOK);
            	        }
            	        else {
            	        	Log.d("debug", "strAfter != RO~NG -> update nextRequest - " + convertToStringURL(nextRequest));
            	        	showListFriendFBWithData(strListUserID, strListName, strListAvar, convertToStringURL(nextRequest), TYPE_UPDATE_LIST_FRIEND_FACEBOOK);
            	        }
                    }
                }
        );
		
        // check token before execute
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
        	// The request is never sent; the busy indicator ends and the player is told.
        	Log.d("debug", "token isExpired");
        	hideBI();
        	showMessageDialogWith(MESSAGE_INVITE_FRIEND_ERROR);
        	return;
        }
        else {
			((Activity) mContext).runOnUiThread(new Runnable() {				
				// The request is started on the Activity's UI thread through runOnUiThread, and
				// its callback then reports to the game.
				public void run() {
					request.executeAsync();	
				}
			});
        }
        
		return;
	}
	
    //set Facebook appID
    public static void setFBAppID(String appID){
    	Log.d("debug", "befor settings: " + FacebookSdk.getApplicationId());
        // Replaces the SDK application id that later login and Graph calls use.
        FacebookSdk.setApplicationId(appID);
    	Log.d("debug", "after settings: " + FacebookSdk.getApplicationId());
    }

	public static void resetTokenFB() {
		// Clears only the current token; unlike the login error path, it does not call logOut.
		AccessToken.setCurrentAccessToken(null);
	}
	
	//GameRequestDialog
	public static void showGameRequestDialogTo(String strListUserID) {
			// strListUserID is passed to setTo as given. The outcome arrives in the dialog
			// callback registered in inital, which needs inital to have run.
			GameRequestContent content = new GameRequestContent.Builder()
			.setMessage("Game Chắn vạn văn trên điện thoại")
			.setTitle("Hãy tham gia chơi cùng mình nhé!")
			.setTo(strListUserID).build();
			requestDialog.show(content);
	}
	
	/**
	 * These methods are implemented on the native side and reached through JNI; every result of
	 * this class leaves Java through them.
	 */
	public static native void showMessageDialogWith(String strMessage);
	public static native void sendListFriendInviteToCocos(String strListFriendsSelected, int count);
	public static native void loginFBCallbackCocos(String strResultCode, String strUserID, String strAccessToken);
	public static native void showListFriendFBWithData(String arrUserID, String arrName, String arrAvar, String nextRequest, int type);
	public static native void showBI();
	public static native void hideBI();
}
