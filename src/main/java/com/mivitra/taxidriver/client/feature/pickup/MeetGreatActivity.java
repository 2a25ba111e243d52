/*
 * A screen that shows a passenger's full name and uses a status string as its title; both come
 * from the Intent that getIntent builds. The name can be edited from the action menu through a
 * confirm dialog that holds an EditText. The edited value only replaces the TextView text, and
 * this class does nothing else with it. The home button and back press both just finish the
 * activity.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;

import org.apache.commons.lang3.text.WordUtils;

public class MeetGreatActivity extends DriverActivity {
    private static final String EXTRA_FULL_NAME = "fullName";
    private static final String EXTRA_STATUS = "status";
    @BindView(R.id.tvFullName)
    TextView tvFullName;

    /**
     * Callers should build the launch Intent here so that the extra keys match the ones onCreate
     * reads.
     */
    public static Intent getIntent(Context context,String passenger,String status) {
        Intent intent = new Intent(context, MeetGreatActivity.class);
        intent.putExtra(EXTRA_FULL_NAME,passenger);
        intent.putExtra(EXTRA_STATUS,status);
        return intent;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.meet_great_activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvFullName.setText(getIntent().getStringExtra(EXTRA_FULL_NAME));
        // capitalize upper-cases the first letter of each space-separated word, so "on the way"
        // becomes "On The Way"; a missing extra gives null, which capitalize returns unchanged.
        setTitle(WordUtils.capitalize(getIntent().getStringExtra(EXTRA_STATUS)));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handled items return true, and anything else returns the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionEdit:
                editFullName();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * This screen ignores socket responses.
     */
    @Override
    protected void onSocketResponse(String event, AppResponse response) {

    }

    private void editFullName(){
        final EditText editText = new EditText(this);
        // The dialog starts with the current name, and setSelection places the cursor after it.
        editText.setText(tvFullName.getText());
        editText.setSelection(editText.length());
        Messages.showMessageConfirm(this, editText, new Messages.Listener() {
            @Override
            public void onClick() {
                String text = editText.getText().toString();
                // Empty input is ignored, so confirming a blank field keeps the old name; text
                // made only of spaces still replaces it.
                if (!TextUtils.isEmpty(text)){
                    tvFullName.setText(text);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_edit, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Finishes directly instead of calling super, which matches the home button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
