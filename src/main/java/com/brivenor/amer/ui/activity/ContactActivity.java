/*
 * Shows a contact list passed in by the caller, sorted with PinyinComparator, and returns the
 * contact the user taps. A letter side bar jumps through the list, and a search box filters it by
 * name. preparePinyin must run before initViews, because it loads contacts from the "data" extra
 * and stores each contact's pinyin and first letter, and initViews then sorts contacts and hands
 * them to the adapter. On each text change, filterContacts replaces the adapter's list and keeps
 * shownContacts pointing at it, and onItemClick indexes shownContacts.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.ContactsAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.ContactsModle;
import com.brivenor.amer.common.util.PinyinComparator;
import com.brivenor.amer.common.util.PinyinHelper;
import com.brivenor.amer.common.widget.SlideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    SlideBar slideBar;
    TextView hintText;
    EditText searchEdit;

    /**
     * All contacts from the intent. This list is sorted in place in initViews and is the list
     * shown when the search text is empty.
     */
    private List<ContactsModle> contacts;
    // 当前列表中显示的联系人
    private List<ContactsModle> shownContacts;
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        app.addActivity(this);
        preparePinyin();
        initViews();
    }

    private void initViews() {
        mHolder.setText(R.id.topbar_name, "通讯录");
        slideBar = (SlideBar) findViewById(R.id.my_slidebar);
        hintText = (TextView) findViewById(R.id.tv_charactor);
        listView = (ListView) findViewById(R.id.listView);
        searchEdit = (EditText) findViewById(R.id.et_name);

        // The side bar writes the letter being touched into hintText.
        slideBar.setmTextDialog(hintText);
        slideBar.setOnToutchingChangeListener(new SlideBar.OnTouchingChangeListener() {
            @Override
            public void onTouchingChange(String key) {
                hintText.setText(key);
                // Only the first character of the key is used; when getPositionForSection returns
                // -1, the list stays where it is.
                int p = adapter.getPositionForSection(key.charAt(0));
                if (p != -1)
                    listView.setSelection(p);
            }
        });

        Collections.sort(contacts, new PinyinComparator());
        shownContacts = contacts;
        adapter = new ContactsAdapter(this, contacts);
        listView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String keyWord = charSequence.toString();
                filterContacts(keyWord);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView.setOnItemClickListener(this);
    }

    /**
     * Empty text brings back the full contacts list itself. Otherwise it keeps the contacts whose
     * user name contains the text (case-sensitive), puts exact names at the front, and then sorts
     * the result with PinyinComparator.
     */
    private void filterContacts(String keyWord) {
        List<ContactsModle> friends = new ArrayList<>();
        if (TextUtils.isEmpty(keyWord))
            friends = contacts;
        else {
            friends.clear();
            for (ContactsModle friend : contacts) {
                String uniName;
                String name = friend.getUserName();
                uniName = name;
                if (uniName.contains(keyWord)) {
                    if (keyWord.equals(uniName)) {
                        friends.add(0, friend);
                    } else {
                        friends.add(friend);
                    }
                }
            }
        }
        Collections.sort(friends, new PinyinComparator());
        // shownContacts must track the adapter's list, or a tap after filtering would return the
        // contact at that position in the unfiltered list.
        shownContacts = friends;
        adapter.setContacts(friends);
    }

    private void preparePinyin() {
        contacts = (List<ContactsModle>) getIntent().getSerializableExtra("data");

        // The extra must be present. Each contact gets its full pinyin and its upper-cased first
        // letter: pinyin "zhangsan" gives "Z", while pinyin that starts with a non-letter such as
        // "3" gets "#".
        for (int i = 0; i < contacts.size(); i++) {
            // 汉字转换成拼音
            String name = PinyinHelper.toPinyin(contacts.get(i).getUserName());
            String pinyin = name.substring(0, 1).toUpperCase();
            contacts.get(i).setPinYin(name);
            // 正则表达式，判断首字母是否是英文字母
            if (pinyin.matches("[A-Z]")) {
                contacts.get(i).setFirstPinYin(pinyin);
            } else {
                contacts.get(i).setFirstPinYin("#");
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("data",shownContacts.get(position));
        setResult(RESULT_OK,intent);
        finish();
    }
}
