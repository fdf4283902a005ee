/*
 * Edits a technician's work profile in place. On view creation it reads the shared
 * TechHomePageActivity.technician, turns its car-model codes into names, and fills four spinners
 * and four text fields from it. It then registers listeners so that each spinner pick, text edit
 * or car-type dialog result is written straight back into that same object, where any later reader
 * of TechHomePageActivity.technician sees it. initView needs the views to be looked up first and
 * needs technician to be non-null.
 */
package com.solvolin.t.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolin.t.app.R;
import com.solvolin.t.app.TechHomePageActivity;
import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.widget.SelectCarTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作信息Fragment
 *
 */
public class TechWorkMsgFragment extends BasePageFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SelectCarTypeDialog.OnClickOk {
    /**
     * Holds the same reference as TechHomePageActivity.technician, not a copy, so every listener
     * below changes the shared instance.
     */
    private Technician technician;
    private SelectCarTypeDialog carTypeDialog;// 车型选择对话框

    /**
     * These three hold the last spinner choice, and onItemSelected copies each one into technician
     * as well.
     */
    private int occupation_level = 1;//技工等级

    private int technician_service_type_id = 1;// 业务类型

    private String occupation_type = "";//工种类别

    private EditText editWorkTime; // 从业时间
    private EditText editShopName; // 修理厂名称
    private EditText editShopUserNumber; // 联系人电话
    private EditText editShopAdress; // 地址
    private TextView textCarType;
    private Spinner spinnerWorkLevel;
    private Spinner spinnerSeverType;
    private Spinner spinnerOccupationType; // 工种类别
    private Spinner spinnerShopType; // 类型
    /**
     * Each label array has a matching list of maps with a 1-based "idx" and a "name". The adapters
     * show "name", and onItemSelected reads idx or name back by position.
     */
    private String[] occulevelS;
    private List<Map<String, Object>> occulevelList;
    private String[] serviceTypeS;
    private List<Map<String, Object>> serviceTypeList;
    private String[] typeName;
    private List<Map<String, Object>> typeNameList;

    private String shopType; // 类型
    private String[] shopTypes;
    private ArrayList<Map<String, Object>> shopTypeList;

    public static BasePageFragment newInstance() {
        TechWorkMsgFragment fragment = new TechWorkMsgFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_msg, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before initView, which reads and rewrites fields of this object.
        technician = TechHomePageActivity.technician;

        editWorkTime = (EditText) view.findViewById(R.id.editWorkTime);
        textCarType = (TextView) view.findViewById(R.id.textCarType);
        spinnerWorkLevel = (Spinner) view.findViewById(R.id.spinnerWorkLevel);
        spinnerSeverType = (Spinner) view.findViewById(R.id.spinnerSeverType);
        spinnerOccupationType = (Spinner) view.findViewById(R.id.spinnerOccupationType);

        editShopName = (EditText) view.findViewById(R.id.editShopName);
        editShopUserNumber = (EditText) view.findViewById(R.id.editShopUserNumber);
        editShopAdress = (EditText) view.findViewById(R.id.editShopAdress);
        spinnerShopType = (Spinner) view.findViewById(R.id.spinnerShopType);

        // Only the car-type text is clickable; a click opens the dialog, which reports back
        // through onClick(String).
        textCarType.setOnClickListener(this);

        spinnerWorkLevel.setOnItemSelectedListener(this);
        spinnerSeverType.setOnItemSelectedListener(this);
        spinnerOccupationType.setOnItemSelectedListener(this);
        

        initView();

    }

    private void initView() {

        // Runs before the car-type text is filled at the setText below, so the field shows names
        // instead of codes.
        changeDateshow();
        // Created once and reused for every click; setClickOk routes the chosen name to this
        // fragment's onClick(String).
        carTypeDialog = new SelectCarTypeDialog(getActivity(), R.style.DialogDiyTheme);
        carTypeDialog.setClickOk(this);

        //技工等级
        occulevelList = new ArrayList<Map<String, Object>>();
        
        occulevelS = new String[] {"中级技工","高级技工","技师","高级技师"};
        
        // Counting from 1 makes idx equal to the stored level code, so position 0 carries idx 1,
        // "中级技工".
        for (int i = 1; i <= occulevelS.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("idx", i);
            map.put("name", occulevelS[i-1]);

            occulevelList.add(map);
        }

        // Binds each map's "name" value to textView1 of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), occulevelList, R.layout.listitem_select_time,
                new String[] { "name" },
                new int[] { R.id.textView1 });
        spinnerWorkLevel.setAdapter(adapter);

        // 业务类型
        serviceTypeList = new ArrayList<Map<String, Object>>();
        serviceTypeS = new String[] {"维修保养","钣金喷漆","美容装饰","保险理赔"};
        for (int i = 1; i <= serviceTypeS.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("idx", i);
            map.put("name", serviceTypeS[i-1]);

            serviceTypeList.add(map);
        }

        SimpleAdapter adapter1 = new SimpleAdapter(getActivity(), serviceTypeList, R.layout.listitem_select_time,
                new String[] { "name" },
                new int[] { R.id.textView1 });
        spinnerSeverType.setAdapter(adapter1);
        
        // 工种类别
        typeNameList = new ArrayList<Map<String, Object>>();
        typeName = new String[]{"机电工","钣金工","喷漆工","服务顾问"}; 
        for (int i = 1; i <= typeName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("idx", i);
            map.put("name", typeName[i-1]);

            typeNameList.add(map);
        }

        SimpleAdapter adapter2 = new SimpleAdapter(getActivity(), typeNameList, R.layout.listitem_select_time,
                new String[] { "name" },
                new int[] { R.id.textView1 });
        spinnerOccupationType.setAdapter(adapter2);
        
        
          
        // The fields are filled before the text watchers below are attached, so this first fill
        // does not trigger a write-back.
        editWorkTime.setText(technician.work_experience);
        textCarType.setText(technician.major_models);
        // Stored codes are 1-based and spinner positions are 0-based, so level 3 selects position
        // 2, "技师".
        spinnerWorkLevel.setSelection(technician.occupation_level - 1);// ,技师等级
        spinnerSeverType.setSelection(technician.technician_service_type_id - 1);//擅长业务类型

        
        // 工种类别
        for(int i = 0; i < typeName.length; i++){
        	if(typeName[i].equals(technician.occupation_type)){
        		spinnerOccupationType.setSelection(i);
        		break;
        	}
        }
        

        // Writes the chosen label, not an index, into provider_nature. This spinner has its own
        // listener and is not handled by onItemSelected.
        spinnerShopType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shopType = (String) shopTypeList.get(position).get("name"); // 店铺类型

                technician.provider_nature = shopType;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        editShopName.setText(technician.provider_name);
        editShopAdress.setText(technician.provider_address);

        shopType = technician.provider_nature;
        shopTypes = new String[]{"美容装饰店","快修养护店","修理厂", "4S店"};
        shopTypeList = new ArrayList<Map<String, Object>>();
        int typeIdx = 0;
        for (int i = 1; i <= shopTypes.length; i++) {
            String type = shopTypes[i-1];
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("idx", i);
            map.put("name", type);

            // typeIdx stays 0 when provider_nature equals none of the four labels, including when
            // it is null, so "美容装饰店" is selected then.
            if (type.equals(technician.provider_nature)) {
                typeIdx = i - 1;
            }

            shopTypeList.add(map);
        }

        SimpleAdapter ShopTypeAdapter = new SimpleAdapter(getActivity(), shopTypeList, R.layout.listitem_select_time,
                new String[] { "name" },
                new int[] { R.id.textView1 });
        spinnerShopType.setAdapter(ShopTypeAdapter);

        spinnerShopType.setSelection(typeIdx);

        // 从业时间
        editWorkTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = editWorkTime.getText().toString();
                technician.work_experience = string;
            }
        });
        // 单位名称
        editShopName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = editShopName.getText().toString();
                technician.provider_name = string;
            }
        });
        
        // 单位地址
        editShopAdress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String string = editShopAdress.getText().toString();
                technician.provider_address = string;
			}
		});
        
        
        editShopUserNumber.setText(technician.contact_number);
        // 联系人电话
        editShopUserNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = editShopUserNumber.getText().toString();
                technician.contact_number = string;
            }
        });
    }
    
    private void changeDateshow() {
		// Expects a ';'-separated list of integer codes such as "1;3".
		String[] split = technician.major_models.split(";");
		// Any piece that is not an integer throws NumberFormatException, and the catch returns
		// with major_models unchanged. An empty string splits into one empty piece and fails the
		// same way, as does a value that already holds names.
		try {
			int[] idx = new int[split.length];
			for (int i = 0; i < split.length; i++) {
				idx[i] = Integer.parseInt(split[i]);
			}
			String msg = "";
			for (int i = 0; i < idx.length; i++) {
				// "1;3" becomes "德系;日系;". Codes outside 1–4 are dropped, so "1;9" becomes "德系;".
				switch (idx[i]) {
				case 1:
					msg += "德系;";
					break;
				case 2:
					msg += "法系;";
					break;
				case 3:
					msg += "日系;";
					break;
				case 4:
					msg += "韩系;";
					break;
				default:
					break;
				}
			}
			msg = msg.substring(0, msg.length());
			// Overwrites the shared field, so from here on the technician object holds names
			// rather than codes.
			technician.major_models = msg;
		} catch (Exception e) {
			return;
		}

	}


    @Override
    public void onClick(View v) {
        // textCarType is the only view registered with this click listener.
        switch (v.getId()) {
            case R.id.textCarType:
                carTypeDialog.show();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches by spinner id and covers only the three spinners registered in onViewCreated.
        switch (parent.getId()) {
            //技工等级
            case R.id.spinnerWorkLevel:
                // Turns the position back into the 1-based code, so position 1 stores level 2.
                occupation_level = (Integer)occulevelList.get(position).get("idx");
                technician.occupation_level = occupation_level;
                break;
            //业务类型
            case R.id.spinnerSeverType:
                technician_service_type_id = (Integer)serviceTypeList.get(position).get("idx");
                technician.technician_service_type_id = technician_service_type_id;
                break;
            //工种类别
            case R.id.spinnerOccupationType:
                // Stores the label text, matching how initView finds the saved position by name.
                occupation_type = (String) typeNameList.get(position).get("name");
                technician.occupation_type = occupation_type;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(String name) {
        // The dialog's chosen text is shown and stored verbatim as major_models.
        textCarType.setText(name);
        technician.major_models = name;
    }
}
