/*
 * Dialog fragment for picking an opaque RGB colour, with a seek bar and a text field for each
 * channel kept in step and a preview swatch showing the mix. onCreateDialog fills the widgets from
 * the start colour, and after that this class listens to all six of them. Typing goes through
 * afterTextChanged to the bars, and dragging goes through onProgressChanged to the texts and the
 * preview. The OK and Cancel buttons get listener objects built with this fragment.
 */
package com.pelroria.meteoservislib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.pelroria.meteoservislite.R;

public final class ColorPickerDialog
        extends DialogFragment
        implements TextWatcher,
                SeekBar.OnSeekBarChangeListener
{
    /**
     * Left package-private, like the three bars below, so other classes in this package can read
     * them.
     */
    ColorSelectListener colorSelectListener;
    SeekBar redBar;
    SeekBar greenBar;
    SeekBar blueBar;
    /**
     * The start colour; only its red, green and blue parts reach the widgets, and the preview is
     * redrawn at alpha 255 once a bar changes.
     */
    private int color;
    private EditText redText;
    private EditText greenText;
    private EditText blueText;
    private android.widget.ImageView colorPreview;

    public ColorPickerDialog()
    {
    }

    /**
     * The listener and start colour live only in fields, so they are lost if the fragment is
     * recreated; it then closes.
     */
    public ColorPickerDialog(ColorSelectListener colorSelectListener, int color)
    {
        this.colorSelectListener = colorSelectListener;
        this.color = color;
    }

    /**
     * Runs after any of the three fields changes and re-reads all three, because the Editable
     * argument doesn't say which field fired. Text that isn't a valid int leaves that channel at
     * 0. A value over 255 rewrites the field to 255, which re-enters this method before the bar is
     * set.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String sR = redText.getText().toString();
        String sG = greenText.getText().toString();
        String sB = blueText.getText().toString();
        int r = 0;
        try
        {
            r = Integer.parseInt(sR);
        }
        catch (Exception ignored)
        {
        }
        int g = 0;
        try
        {
            g = Integer.parseInt(sG);
        }
        catch (Exception ignored)
        {
        }
        int b = 0;
        try
        {
            b = Integer.parseInt(sB);
        }
        catch (Exception ignored)
        {
        }
        // An empty field sets its bar to 0 but stays empty itself.
        if (!sR.equals(""))
        {
            if (r > 255) redText.setText("255");
            // This setProgress is not from the user, so onProgressChanged only redraws the preview
            // and doesn't write the text back, which keeps the two listeners from calling each
            // other in a loop.
            redBar.setProgress(r);
        }
        else redBar.setProgress(0);
        if (!sG.equals(""))
        {
            if (g > 255) greenText.setText("255");
            greenBar.setProgress(g);
        }
        else greenBar.setProgress(0);
        if (!sB.equals(""))
        {
            if (b > 255) blueText.setText("255");
            blueBar.setProgress(b);
        }
        else blueBar.setProgress(0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost what it was opened with, so it closes.
        if (colorSelectListener == null)
        {
            // With showsDialog off, no dialog is built for the fragment before dismiss removes it.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        v = inflater.inflate(R.layout.dialog_color_picker, null);
        redBar = (SeekBar) v.findViewById(R.id.red_bar);
        redText = (EditText) v.findViewById(R.id.red_text);
        greenBar = (SeekBar) v.findViewById(R.id.green_bar);
        greenText = (EditText) v.findViewById(R.id.green_text);
        blueBar = (SeekBar) v.findViewById(R.id.blue_bar);
        blueText = (EditText) v.findViewById(R.id.blue_text);
        colorPreview = (android.widget.ImageView) v.findViewById(R.id.color_preview);
        // Channels come from the start colour; for example 0xFF3366CC gives 51, 102 and 204.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The preview is set directly because the bar listeners aren't attached yet.
        colorPreview.setBackgroundColor(color);
        redBar.setProgress(r);
        greenBar.setProgress(g);
        blueBar.setProgress(b);
        redText.setText(Integer.toString(r));
        greenText.setText(Integer.toString(g));
        blueText.setText(Integer.toString(b));
        // Listeners are attached only after the bars and texts hold their start values, so filling
        // them in fires neither callback.
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
        redText.addTextChangedListener(this);
        greenText.addTextChangedListener(this);
        blueText.addTextChangedListener(this);
        builder.setView(v).setNegativeButton(R.string.lbl_cancel, new ColorCancelListener(this))
               .setPositiveButton(R.string.lbl_ok, new ColorOkListener(this))
               .setTitle(R.string.lbl_select_color);
        // Back closes the dialog without going through either button listener.
        setCancelable(true);
        return builder.create();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only drags copy the value into the text, and that text change then runs
        // afterTextChanged, which sets the bar back to the same value.
        if (fromUser)
        {
            if (seekBar.getId() == R.id.red_bar)
                redText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.green_bar) greenText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.blue_bar)
                blueText.setText(Integer.toString(progress));
        }
        // The preview is rebuilt from all three bars on every change, from the user or not, and is
        // always fully opaque; for example 255, 128, 0 gives 0xFFFF8000.
        colorPreview.setBackgroundColor(
                Color.argb(255, redBar.getProgress(), greenBar.getProgress(),
                        blueBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
