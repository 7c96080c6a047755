/*
 * Plays a video by taking a URL from the "videoUrl" intent extra, escaping it into an iframe
 * inside a small responsive HTML page, and loading that page into a WebView with JavaScript
 * enabled.
 */
package in.co.gallenix.moryatools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VideoPlayActivity extends Activity {
    private WebView mWebView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        mWebView = (WebView) findViewById(R.id.youTubeWebView);
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            // If the extra is absent, url stays null and escapeAttribute turns it into the text
            // "null".
            url = bundle.getString("videoUrl");
        }
        // padding-bottom 56.25% equals 9/16 of the width, so the container keeps a 16:9 shape that
        // the absolutely positioned iframe fills.
        String frameVideo = "<html><body><html><body><style>\n" +
                ".video-container { \n" +
                "position: relative; \n" +
                "padding-bottom: 56.25%; \n" +
                "padding-top: 35px; \n" +
                "height: 0; \n" +
                "overflow: hidden; \n" +
                "}\n" +
                ".video-container iframe { \n" +
                "position: absolute; \n" +
                "top:0; \n" +
                "left: 0; \n" +
                "width: 100%; \n" +
                "height: 100%; \n" +
                "}</style></body></html>" +
                "<div class=\"video-container\">" +
                "<iframe src=\"" + escapeAttribute(url) + "\" frameborder=\"0\" allow=\"autoplay; encrypted-media\" allowfullscreen></iframe>" +
                "</div></body></html>";
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps links and redirects inside this WebView.
                return false;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loads the page from a string with no base URL.
        mWebView.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
    }

    /**
     * "&" is replaced first so the entities added by later replacements are not escaped again; for
     * example a"b becomes a&quot;b.
     */
    private static String escapeAttribute(String value) {
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

}
