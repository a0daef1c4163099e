/*
 * An EditText that intercepts the paste menu action and turns clipboard entries naming a media
 * file into callbacks instead of pasted text. On API 11 and later it reads the primary clip and
 * checks its label for "copy-image", "copy-video" or "copy-audio". On older versions it reads the
 * legacy text clipboard and checks for an "ecloud-copy-…:" prefix. Image and video paths are
 * forwarded only when the file exists, while audio paths are forwarded without that check, and
 * anything unmatched falls through to the normal EditText paste.
 */
package com.evlenor.ecloud.component;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evlenor.ecloud.utils.LogHelper;

import java.io.File;

public class ChatInputEditText extends EditText {
    private static final int ID_PASTE=android.R.id.paste;
    /**
     * Receives the paste callbacks and is called directly, so it must be set before a matching
     * clip is pasted.
     */
    private IPasteMimeFileSend pasteImageSend;
    public ChatInputEditText(Context context) {
        super(context);
    }
    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ChatInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public interface IPasteMimeFileSend {
        public void onPasteImage(String imagePath);
        public void onPasteAudio(String audioPath);
        public void onPasteVideo(String videoPath);
    }
    public void setPasteImageSend(IPasteMimeFileSend send) {
        this.pasteImageSend = send;
    }
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Other menu items, such as cut, copy and select all, go straight to the default handling
        // at the end.
        if(id == ID_PASTE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                LogHelper.test("onTextContextMenuItem----SDK_INT >= 11");
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty clipboard consumes the paste by returning true, so nothing is inserted
                // and the superclass never sees the action.
                if(!cm.hasPrimaryClip())
                {
                    LogHelper.test("onTextContextMenuItem----  return true");
                    return true;
                }
                // Only plain-text clips are inspected, because the file path travels as the clip's
                // text and the media type travels in the clip's label.
                if (cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    LogHelper.test("onTextContextMenuItem----MIMETYPE_TEXT_PLAIN");
                    ClipData cdText = cm.getPrimaryClip();
                    CharSequence label = cdText.getDescription().getLabel();
                    LogHelper.test("label="+label);
                    if(label!=null&& label.equals("copy-image"))
                    {
                        LogHelper.test("onTextContextMenuItem----copy-image");
                        // Only the first item of the clip is read as the path.
                        ClipData.Item item=cdText.getItemAt(0);
                        CharSequence imagePath=item.getText();
                        LogHelper.test("imagePath="+imagePath);
                        File imageFile=new File(imagePath.toString());
                        // If the file is missing, control falls out of these branches to the
                        // default paste, so the path text itself gets inserted.
                        if(imageFile.exists())
                        {
                            pasteImageSend.onPasteImage(imagePath.toString());
                            return true;
                        }
                    }
                    else if(label!=null&& label.equals("copy-video"))
                    {
                        ClipData.Item item=cdText.getItemAt(0);
                        CharSequence videoPath=item.getText();
                        File videoFile=new File(videoPath.toString());
                        if(videoFile.exists())
                        {
                            pasteImageSend.onPasteVideo(videoPath.toString());
                            return true;
                        }
                    }
                    else if(label!=null&& label.equals("copy-audio"))
                    {
                        ClipData.Item item=cdText.getItemAt(0);
                        CharSequence audioPath=item.getText();
                        // Unlike image and video, audio is forwarded without checking that the
                        // file exists.
                        pasteImageSend.onPasteAudio(audioPath.toString());
                        return true;
                    }
                }
            }
            else{
                // Before API 11 there is no clip label, so the media type is carried as a prefix
                // of the copied text.
                android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text=cm.getText();
                if(!TextUtils.isEmpty(text)){
                    String copyText=text.toString();
                    if(copyText.startsWith("ecloud-copy-image:"))
                    {
                        LogHelper.test("onTextContextMenuItem-----ecloud-copy-image:");
                        // Strips the prefix to get the path; for example,
                        // "ecloud-copy-image:/x/a.jpg" yields "/x/a.jpg".
                        String imagepath=copyText.substring("ecloud-copy-image:".length());
                        File imageFile=new File(imagepath);
                        // As in the newer branch, a missing file falls through to pasting the raw
                        // text, prefix included.
                        if(imageFile.exists())
                        {
                            pasteImageSend.onPasteImage(imagepath);
                            return true;
                        }
                    }else if(copyText.startsWith("ecloud-copy-video:")){
                        String videopath=copyText.substring("ecloud-copy-video:".length());
                        File videoFile=new File(videopath);
                        if(videoFile.exists())
                        {
                            pasteImageSend.onPasteVideo(videopath);
                            return true;
                        }
                    }
                    else if(copyText.startsWith("ecloud-copy-audio:")){
                        String audiopath=copyText.substring("ecloud-copy-audio:".length());
                        pasteImageSend.onPasteAudio(audiopath);
                        return true;
                    }
                }
            }
        }
        // Reached for any non-paste action and for any paste that matched no media rule.
        return super.onTextContextMenuItem(id);
    }
}
