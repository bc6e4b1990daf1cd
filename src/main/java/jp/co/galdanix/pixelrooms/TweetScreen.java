/*
 * Lets the user post text to Twitter, running an OAuth login first when no saved token exists.
 * onCreate reads the saved status. If it is not "available", connectTwitter runs on a worker
 * thread and opens TwitterLogin for request code 1. Otherwise, when a nonzero CALLBACK extra was
 * given, the TEXT extra is posted at once. onActivityResult turns the login result into a stored
 * access token and then posts, while SendTweet builds a fresh client from the stored tokens on
 * every call. With a native caller waiting, each outcome ends in NativeSendTweetEnd with 1 or 0
 * and the screen closing.
 */
package jp.co.galdanix.pixelrooms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TweetScreen extends Activity {
    /**
     * Both connectTwitter and SendTweet use this consumer pair, so the login and the posting use
     * the same application credentials.
     */
    private String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    /**
     * Only the exact value "available" counts as logged in; it is read once in onCreate.
     */
    private String twitterStatus;
    /**
     * Set by connectTwitter on a worker thread and read again in onActivityResult to trade the
     * verifier for an access token.
     */
    private Twitter twitter = null;
    private RequestToken requestToken = null;
    /**
     * Zero means no native caller is waiting. A nonzero value makes the screen post automatically,
     * hand this value back through NativeSendTweetEnd and close.
     */
    private int mCallBackPointer = 0;
    /**
     * Text that is posted automatically for a native caller; the edit box text is not used on that
     * path.
     */
    private String mTweetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mTweetText = intent.getStringExtra("TEXT");

        // Defaults to 0 when the extra is absent, which turns off every automatic post and native
        // report.
        mCallBackPointer = intent.getIntExtra("CALLBACK", 0);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.tweet_screen);

        // Twitter設定の状態を読み込む
        SharedPreferences pref = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
        // The "" default fails isConnected, so a first run always takes the login path.
        twitterStatus = pref.getString("status", "");

        // Twitter is called on a new thread, as network calls may not run on the UI thread.
        if(!isConnected(twitterStatus)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        connectTwitter();
                    }catch(TwitterException e) {
                        // No login can start: a waiting native caller is told 0.
                        if (mCallBackPointer != 0) {
                            SendTweetEnd(0);
                        }
                    }
                }
            }).start();
        } else {
            // When already logged in with no native caller, nothing runs automatically; the user
            // edits the text and taps send.
            if (mCallBackPointer != 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean resultTweet = SendTweet(mTweetText);
                        SendTweetEnd(resultTweet ? 1 : 0);
                    }
                }).start();
            }
        }

        Button backbutton = findViewById(R.id.buttonBack);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityBase.CallPlayEffectAsync("se00") ;
                finish();
            }
        });

        EditText editText = findViewById(R.id.editText);
        // Key 0 pre-fills the editor; request code 0 in onActivityResult later swaps in the text
        // for another key.
        String tweetText = ActivityBase.GetTweetText(0);
        editText.setText(tweetText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions event can be null, hence the check; a hardware Enter key also
                // hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the default editor action to run as well.
                return false;
            }
        });

        Button sendTweetButton = findViewById(R.id.sendTweet);
        sendTweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityBase.CallPlayEffectAsync("se00") ;
                EditText editText = findViewById(R.id.editText);
                // The text is read here on the UI thread, before the worker thread starts, because
                // views are only touched from the UI thread.
                final String tweetText = editText.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = SendTweet(tweetText);
                        // A failed post leaves the screen open with no message; finish is posted
                        // to the UI thread only on success.
                        if(result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                }).start();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the TwitterLogin screen started by connectTwitter; code 0 comes back with an
        // int under "key.intData".
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This is a network call, so it runs on a worker thread; it needs
                                // the requestToken kept from connectTwitter.
                                AccessToken accessToken = twitter.getOAuthAccessToken(
                                        requestToken,
                                        data.getExtras().getString("oauth_verifier"));

                                SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("oauth_token", accessToken.getToken());
                                editor.putString("oauth_token_secret", accessToken.getTokenSecret());
                                editor.putString("status", "available");
                                // The tokens are saved before posting because SendTweet reads them
                                // back from these preferences, not from accessToken.
                                editor.commit();

                                if (mCallBackPointer != 0) {
                                    boolean resultTweet = SendTweet(mTweetText);
                                    SendTweetEnd(resultTweet ? 1 : 0);
                                }

                            } catch (TwitterException e) {
                                // A failed access token request reports 0 to the native caller.
                                if (mCallBackPointer != 0) {
                                    SendTweetEnd(0);
                                }
                            }
                        }
                    }).start();
                } else {
                    if (mCallBackPointer != 0) {
                        // onActivityResult already runs on the UI thread, so the native report and
                        // finish are called directly instead of through SendTweetEnd.
                        NativeSendTweetEnd(mCallBackPointer , 0);
                        finish();
                    }
                }
                break;

            case 0 :
                ActivityBase.CallPlayEffectAsync("se00") ;
                Bundle extras = data.getExtras();
                // GetTweetText maps this key to the text shown in the editor.
                int key = extras.getInt("key.intData");
                String tweetText = ActivityBase.GetTweetText(key);
                EditText editText = findViewById(R.id.editText);
                editText.setText(tweetText);
                break;

        }
    }

    private void connectTwitter() throws TwitterException{
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_SECRET);
        twitter = new TwitterFactory(confbuilder.build()).getInstance();

        String CALLBACK_URL = "myapp://oauth";
        try {
            requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
        } catch (TwitterException e) {
            e.printStackTrace();
            // Rethrown so the caller in onCreate can report 0 to a waiting native caller.
            throw e;
        }
        final Intent intent = new Intent(this, TwitterLogin.class);
        intent.putExtra("auth_url", requestToken.getAuthorizationURL());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, 1);
            }
        });
    }

    // Tells the waiting native caller the result and closes the screen, on the UI thread.
    private void SendTweetEnd(final int resultSend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeSendTweetEnd(mCallBackPointer , resultSend);
                finish();
            }
        });
    }

    private final boolean isConnected(String twitterStatus){
        // Null-safe: a null or any other string means not logged in.
        return(twitterStatus != null && twitterStatus.equals("available"));
    }

    /**
     * Blocking network call that returns true only when updateStatus completes without a
     * TwitterException. Every caller here runs it off the UI thread.
     */
    public boolean SendTweet(String tweetText) {
        // 保存済みのアクセストークンを読み込む
        SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
        // Both default to "" when no login has been stored yet.
        String oauthToken = pref.getString("oauth_token", "");
        String oauthTokenSecret = pref.getString("oauth_token_secret", "");

        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setOAuthAccessToken(oauthToken)
                    .setOAuthAccessTokenSecret(oauthTokenSecret)
                    .setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_SECRET);

        Twitter twitter = new TwitterFactory(confbuilder.build()).getInstance();
        boolean result = false;
        try{
            twitter.updateStatus(tweetText);
            result = true;
        }catch(TwitterException e){
        	
        }
        return result;
    }

    /**
     * Implemented in native code; it receives the CALLBACK value with 1 for a successful post or 0
     * for a failure.
     */
    private static native void NativeSendTweetEnd(int callbackPointer , int resultSend ) ;
}
