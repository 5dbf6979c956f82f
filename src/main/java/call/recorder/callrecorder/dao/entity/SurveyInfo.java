/*
 * Serializable holder for a survey's title and content text.
 */
package call.recorder.callrecorder.dao.entity;

import java.io.Serializable;

/**
 * {
 *"title": "...",
 *"content": "..."
 * }
 */
public class SurveyInfo implements Serializable{

    public String title;
    public String content;

}
