/*
 * Hosts a three-page swipe screen for direct messages, group messages and status, with tab labels
 * above the pager and two action buttons. onCreate builds the fragments in a fixed order, so pager
 * index 0, 1 and 2 map to messages, group messages and status, and onClick relies on that order
 * for both tab styling and deletion. The create button starts a contact picker under request code
 * 1001, and onActivityResult turns the picked numbers into a message or group-creation screen. The
 * delete button reaches into the current list fragment's delete state.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.back.CallLogPagerAdapter;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.util.NotificationCounter;
import com.draronia.zipt.R;

import java.util.ArrayList;

public class IMSFragmentActivity
        extends FragmentActivity {
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Order of insertion is the pager page order; onClick's index checks (0 messages, 1 group
     * messages) depend on it.
     */
    ArrayList<Fragment> fragments = new ArrayList();
    MessageListFragment messagesFragment = null;
    GroupMessageListFragment groupMessagesFragment = null;
    private StatusFragment statusFragment = null;
    TextView messagesTab;
    TextView groupMessagesTab;
    TextView statusTab;
    Button deleteLogButton;
    Button createNewButton;

    /**
     * Static so a listener holding the activity can toggle both buttons together.
     */
    static void showActionButtons(IMSFragmentActivity activity) {
        activity.deleteLogButton.setVisibility(View.VISIBLE);
        activity.createNewButton.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showActionButtons; GONE removes both buttons from the layout rather than only
     * hiding them.
     */
    static void hideActionButtons(IMSFragmentActivity activity) {
        activity.deleteLogButton.setVisibility(View.GONE);
        activity.createNewButton.setVisibility(View.GONE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_main_layout);
        
        this.messagesTab = ((TextView) findViewById(R.id.messages));
        this.groupMessagesTab = ((TextView) findViewById(R.id.group_messages));
        this.statusTab = ((TextView) findViewById(R.id.status));
        this.deleteLogButton = ((Button) findViewById(R.id.delete_ims_log));
        this.createNewButton = ((Button) findViewById(R.id.create_new_button));
        this.viewPager = ((ViewPager) findViewById(R.id.viewPager));
        this.messagesFragment = new MessageListFragment();
        this.fragments.add(this.messagesFragment);
        
        this.groupMessagesFragment = new GroupMessageListFragment();
        this.fragments.add(this.groupMessagesFragment);
        this.statusFragment = new StatusFragment();
        this.fragments.add(this.statusFragment);
        
        this.pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), this.fragments);
        // The pager is given this IMSPagerAdapter, which serves the fragments list in its
        // insertion order.
        this.pagerAdapter = new IMSPagerAdapter(getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Only the messages tab is restyled as selected here; the other two tabs keep whatever
        // styling the layout gives them until a tab is clicked.
        this.viewPager.setCurrentItem(0);
        this.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        this.messagesTab.setTextColor(getResources().getColor(17170443));
        // Swipes go to a listener built with this activity, while tab clicks in onClick move the
        // pager directly through setCurrentItem.
        this.viewPager.setOnPageChangeListener(new ViewPagerPageChangeListener(this));
    }
    
    @Override
    protected void onResume()
    {
        // The shared notification counter is cleared each time this screen returns to the
        // foreground, not only on first creation.
        NotificationCounter.getInstance(this).reset();
        super.onResume();
    }
    
    /**
     * Dispatches on view id. Each tab case restyles all three tabs so exactly one shows the
     * selected background and colour 17170443 while the other two get 17170444, then moves the
     * pager to that tab's index.
     */
    public void onClick(View view) {
        Log.v("Tab id", "" + view.getId());
        Intent intent;
        switch (view.getId()) {
            case R.id.messages:
                this.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                this.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.messagesTab.setTextColor(getResources().getColor(17170443));
                this.groupMessagesTab.setTextColor(getResources().getColor(17170444));
                this.statusTab.setTextColor(getResources().getColor(17170444));
                this.viewPager.setCurrentItem(0);
                break;
            
            case R.id.group_messages:
                this.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                this.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                this.messagesTab.setTextColor(getResources().getColor(17170444));
                this.groupMessagesTab.setTextColor(getResources().getColor(17170443));
                this.statusTab.setTextColor(getResources().getColor(17170444));
                this.viewPager.setCurrentItem(1);
                break;
            case R.id.status:
                this.messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                this.groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                this.statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                this.messagesTab.setTextColor(getResources().getColor(17170444));
                this.groupMessagesTab.setTextColor(getResources().getColor(17170444));
                this.statusTab.setTextColor(getResources().getColor(17170443));
                this.viewPager.setCurrentItem(2);
                break;
            case R.id.create_new_button:
                // The request code 1001 is what onActivityResult matches to recognise the picker's
                // answer.
                intent = new Intent(this, IMSPeopleSelectionActivity.class);
                intent.putExtra("showgroupname", true);
                startActivityForResult(intent, 1001);
                break;
            
            case R.id.delete_ims_log:
                // Delete works in two presses per list. For example, on page 0 with three
                // conversations, the first press sees deleteMode false and a cursor count of 3, so
                // it turns on delete mode, shows the delete options with select-all cleared, swaps
                // the button icon and refreshes the list, then returns. The second press sees
                // deleteMode true and calls deleteSelected. With an empty cursor the first press
                // changes nothing. Page 2 (status) has no branch, so the button does nothing
                // there.
                int current = this.viewPager.getCurrentItem();
                if (current == 0) {
                    if (!this.messagesFragment.deleteMode) {
                        if (this.messagesFragment.cursor.getCount() != 0) {
                            this.messagesFragment.deleteMode = true;
                            this.messagesFragment.deleteOptionsLayout.setVisibility(View.VISIBLE);
                            this.messagesFragment.selectAllCheckBox.setChecked(false);
                            this.messagesFragment.getActivity().findViewById(R.id.delete_ims_log)
                                    .setBackgroundResource(android.R.drawable.ic_delete);
                            this.messagesFragment.listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    this.messagesFragment.deleteSelected();
                } else if (current == 1) {
                    if (!this.groupMessagesFragment.deleteMode) {
                        if (this.groupMessagesFragment.cursor.getCount() != 0) {
                            this.groupMessagesFragment.deleteMode = true;
                            this.groupMessagesFragment.deleteOptionsLayout.setVisibility(View.VISIBLE);
                            this.groupMessagesFragment.selectAllCheckBox.setChecked(false);
                            this.groupMessagesFragment.getActivity().findViewById(R.id.delete_ims_log)
                                    .setBackgroundResource(android.R.drawable.ic_delete);
                            this.groupMessagesFragment.listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    this.groupMessagesFragment.deleteSelected();
                }
                break;
        }
    
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back presses are reported as handled without calling super, so the activity's
            // default back handling does not run from this key. Other keys return false, also
            // without super.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the picker request started from the create button are handled here; any
        // other request code goes to the superclass.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String roomname = data.getStringExtra("groupname");
            
                Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                Intent intent = new Intent(this, SendMessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // One selected number opens a one-to-one message by "number". Any other count,
                // including zero, sends the numbers as a String array with the group name and the
                // create_group flag, so the next screen creates a group.
                if (selectedNumbers.size() == 1) {
                    intent.putExtra("number", (String) selectedNumbers.get(0));
                } else {
                    intent.putExtra("selectednumbers", (String[]) selectedNumbers
                            .toArray(new String[selectedNumbers.size()]));
                    intent.putExtra("groupname", roomname);
                    intent.putExtra("create_group", true);
                }
                startActivity(intent);
            } else if (resultCode == 0) {
                Toast.makeText(this, "Selection Canceled", 0).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    
    }
}
