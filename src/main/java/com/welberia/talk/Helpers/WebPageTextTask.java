package com.welberia.talk.Helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This class handles the extraction of text from a web page on another thread
 *
 */
public class WebPageTextTask extends AsyncTask<String, String, String[]> {

    private TextCallback listener;


    public void startExtraction(TextCallback callback, String url) {
        listener = callback;
        listener.showProgress(url);
    }

    @Override
    protected String[] doInBackground(String... params) {
        return extractText(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        deliverResult(result);
    }

    protected String[] extractText(String... params) {
        Document dom = null;
        String title="";
        String content="";
        Log.i("parsing", "parsing");
        try {
            dom = Jsoup.connect(params[0]).get();
            title = dom.title();
        }catch(MalformedURLException me) {
            me.printStackTrace();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
        // a failed download leaves dom null, which ends in the error message below
        try {
            Elements body = dom.getElementsByTag("body");
            Elements allContent = body.select("h1,h2,h3,h4,h5,h6,p,li");
            for (Element e : allContent) {
                if(e.tagName().equals("li")) {
                    if(!shouldInclude(e))
                        continue;
                }
                content+="\n"+e.text();
                if(e.tagName().equals("p"))
                    content+="\n";
            }
        } catch(Exception e) {
            content = "There is no network connection or the file ("+params[0]+") is not a valid document. Please try again. Error:"+e.getLocalizedMessage();
        }
        return new String[] {title, content};
    }

    protected void deliverResult(String[] result) {
        if(result[1].length()>1) {
            if (listener != null) {
                listener.showResult(result[0], result[1].trim());
            }
        } else {
            if(listener!=null)
                listener.showResult("","");
        }
    }

    /**
     * helper method to check if the `li` element
     * has a first child element that is `a` or `div`
     * @param element the element whose text has to be extracted
     * @return boolean, should the text of the element be included
     */
    private static boolean shouldInclude(Element element) {
        if(element.tagName().equals("li") && element.children().size()>0) {
            Element e = element.child(0);
            return !(e.tagName().equals("a") || e.tagName().equals("div"));
        }
        return true;
    }


    public interface TextCallback {
        /**
         * Should be called from {@link WebPageTextTask#startExtraction(TextCallback, String)}
         * @param message An initial message to be displayed to the user
         */
        void showProgress(String message);

        /**
         *
         * @param title The title of the article (can be empty)
         * @param content The extracted text (can be empty)
         */
        void showResult(String title, String content);
    }
}
