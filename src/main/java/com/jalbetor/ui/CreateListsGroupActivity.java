/*
 * Collects a name for a new custom list group, checks it against existing labels, inserts it, and
 * opens the editor for the new group. Both the Create button and the Enter key call
 * createListGroup. That method validates through the rule set in onCreate, inserts a label row,
 * queries the row back by name to get its _id, starts EditListsGroupActivity with it, and
 * finishes. Cancel and back only log analytics events before closing.
 */
package com.jalbetor.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.widgets.ValidationEditText;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

public class CreateListsGroupActivity extends BaseActivity implements View.OnClickListener {

    private ValidationEditText listGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView, which is why this
        // comes first.
        if (Utils.hasHoneycomb()) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.create_list_group_title));
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        setContentView(R.layout.activity_create_lists_group);   
      

        findViewById(R.id.create).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        
        listGroupName = (ValidationEditText) findViewById(R.id.create_list_name);
        listGroupName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter creates the group and is consumed; other keys, and
                // the key-up, pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    createListGroup();
                    handled = true;
                }
                return handled;
            }
        });
        
        listGroupName.setValidationRule(new ValidationEditText.ValidationRule() {
            
            // The code is kept in a field so getErrorDescription reports the outcome of the most
            // recent validate call.
            private static final int OK_VALIDATION_CODE = 0;
            private static final int EMPTY_TEXT_VALIDATION_CODE = 1;
            private static final int GROUP_ALRTEADY_EXISTS_VALIDATION_CODE = 2;
            
            private int validationCode;
            
            @Override
            public ValidationEditText.ValidationResult validate(ValidationEditText editText) {
                // Whitespace-only input counts as empty; for example "   " trims to length 0 and
                // yields the enter-name error.
                if (editText.getText().toString().trim().length() == 0) {
                    validationCode = EMPTY_TEXT_VALIDATION_CODE;
                } else {

                    // The trimmed text is matched exactly against existing label keys; for example
                    // "  Work " is checked as "Work".
                    Cursor c = getContentResolver().query(JalbetorContract.JalbetorLabels.CONTENT_URI, null, "jalbetor_label_key=?", new String[] {editText.getText().toString().trim()}, null);
                    try {
                        validationCode = (c.getCount() == 0) ? OK_VALIDATION_CODE : GROUP_ALRTEADY_EXISTS_VALIDATION_CODE;
                    } finally {
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }
                }
                
                return  validationCode == OK_VALIDATION_CODE ? 
                        ValidationEditText.ValidationResult.VALID : ValidationEditText.ValidationResult.INVALID ;
            }
            
            @Override
            public String getErrorDescription() {
            	// Returns an empty string when the last validation passed.
            	return validationCode == EMPTY_TEXT_VALIDATION_CODE ? getString(R.string.create_list_group_enter_name_error) :
            	        validationCode == GROUP_ALRTEADY_EXISTS_VALIDATION_CODE ? getString(R.string.create_list_group_name_exists_error) : "";
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches return the superclass result; the up button differs only in logging an
        // event first.
        if (item.getItemId() == android.R.id.home) {
            MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Create_BackButton_Click", null);
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create) {
            MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Create_Click", null);
            createListGroup();
        } else if (id == R.id.cancel) {
            MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Create_Cancel_Click", null);
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Create_View", null);
        super.onResume();
    }
    
    private void createListGroup() {
        // Any result other than INVALID lets creation proceed.
        if (listGroupName.validate() != ValidationEditText.ValidationResult.INVALID) {
            
            ContentValues cv = new ContentValues();
            // The trimmed name is stored, matching the value the validation rule checked.
            cv.put("jalbetor_label_key", listGroupName.getText().toString().trim());
            cv.put("jalbetor_label_type", "Custom");
            Uri newGroupUri = getContentResolver().insert(JalbetorContract.JalbetorLabels.CONTENT_URI, cv);
            
            // If the insert returns no URI, nothing else happens and the screen stays open.
            if (newGroupUri != null) {
                
                // The row is queried back by name because its _id is needed for the editor.
                Cursor c = getContentResolver().query(JalbetorContract.JalbetorLabels.CONTENT_URI, 
                        new String[] {"_id", "jalbetor_label_key"}, 
                        "jalbetor_label_key=?", 
                        new String[] {listGroupName.getText().toString().trim()}, 
                        null);
                
                try {
                    // The editor opens only when exactly one row matches; otherwise the activity
                    // still finishes without opening it.
                    if (c != null && c.isBeforeFirst() && c.getCount() == 1 && c.moveToFirst()) {
                        Intent i = new Intent(this, EditListsGroupActivity.class);
                        i.putExtra("listId", c.getString(c.getColumnIndex("_id")));
                        i.putExtra("listTitle", c.getString(c.getColumnIndex("jalbetor_label_key")));
                        i.putExtra("listType", "Custom");
                        // Marks the editor launch as coming from a newly created group.
                        i.putExtra("create_new_group", true);
                        startActivity(i);
                    }
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
                // Runs whenever the insert succeeded, whether or not the editor was started.
                finish();
            }
            
        }
    }
    
    /* (non-Javadoc)
     * Intercept when native back key pressed
     */
    @Override
    public void onBackPressed() {
        MixPanelUtils.getInstance(this).trackMixPanelEvent("List_Create_NativeBack_Click", null);
        super.onBackPressed();
    }


}
