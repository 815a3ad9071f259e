package ru.torlerel.app.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText whose text can be set from code without its TextWatchers hearing of it, so a value
 * pushed from the model does not come back as user input.
 */
public class ChangingEditText extends AppCompatEditText {
    private List<TextWatcher> mWatchers;

    public ChangingEditText(Context context) {
        super(context);
    }

    public ChangingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Created here: the super constructor may add watchers before the fields are set.
        if (mWatchers == null) mWatchers = new ArrayList<>();
        mWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mWatchers != null) mWatchers.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    /**
     * Sets the text with the cursor at its end, without calling the TextWatchers.
     */
    public void setTextWitoutChange(String text) {
        List<TextWatcher> watchers = mWatchers == null ? new ArrayList<TextWatcher>() : new ArrayList<>(mWatchers);
        for (TextWatcher watcher : watchers) super.removeTextChangedListener(watcher);
        setText(text);
        if (getText() != null) setSelection(getText().length());
        for (TextWatcher watcher : watchers) super.addTextChangedListener(watcher);
    }
}
