/*
 * Shows a dialog that lists fixed car-type names, each with a checkbox, and reports the ticked
 * names as one semicolon-joined string when its button is pressed. The row holders add and remove
 * names in the shared list as boxes change, and the button handler reads that list. The list
 * belongs to the dialog instance, so picks remain if that instance is shown again.
 */
package com.solvolin.t.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolin.t.app.R;

import java.util.ArrayList;

public class SelectCarTypeDialog extends Dialog implements View.OnClickListener{

	private ListView listView;
	private Button button1;
	private OnClickOk clickOk;
	/**
	 * Ticked names in the order they were ticked; the row listeners write it and the button
	 * handler reads it.
	 */
	ArrayList<String> arrayList=new ArrayList<String>();
	Context context;
	public SelectCarTypeDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_car_type);
		// Views can be looked up only after setContentView has inflated the layout.
		listView=(ListView)findViewById(R.id.listView1);
		listView.setAdapter(new SelectCarTypeAdapter());
		button1=(Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);
	
	}
	class SelectCarTypeAdapter extends BaseAdapter{
		String[] names=new String[]{"美系","日系","德系","韩系","法系","自主","欧系其他"};	
		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name=names[position];
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.listitem_select_cartype, null);
				// A new row gets a holder that wires up its checkbox and row click; the holder
				// stays on the view as its tag so the view can be reused.
				hodTap hodTap=new hodTap(convertView,name);
				convertView.setTag(hodTap);
			}else{
				// A reused row takes this position's name and tick.
				hodTap hodTap=(hodTap)convertView.getTag();
				hodTap.name=name;
				hodTap.textView1.setText(name);
				hodTap.checkBox1.setChecked(arrayList.contains(name));
			}
			
			return convertView;
		}	
		class hodTap implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
			public hodTap(View convertView,String name){
				this.name=name;
				checkBox1=(CheckBox)convertView.findViewById(R.id.checkBox1);
				textView1=(TextView)convertView.findViewById(R.id.textView1);
				textView1.setText(name);
				checkBox1.setOnCheckedChangeListener(hodTap.this);
				convertView.setOnClickListener(hodTap.this);
			}
			CheckBox checkBox1;
			TextView textView1;
			String name="";
			/**
			 * Follows the checkbox through the change listener, so a row click knows which way to
			 * flip it.
			 */
			boolean isCheck=false;
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isCheck=true;
					// A reused row ticked for a name already picked adds it no second time.
					if(!arrayList.contains(name))
						arrayList.add(name);
				}else{
					isCheck=false;
					arrayList.remove(name);
				}
				
			}
			@Override
			public void onClick(View v) {
				// A tap anywhere on the row flips the box, and that fires onCheckedChanged, which
				// updates the shared list.
				if(isCheck){
					checkBox1.setChecked(false);
				}else{
					checkBox1.setChecked(true);
				}
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		if(clickOk!=null){
			String name="";
			// Separators go only between items: picking A then B gives A;B, and picking nothing
			// gives an empty string.
			for(int i=0;i<arrayList.size();i++){
				name+=arrayList.get(i);
				if(i!=arrayList.size()-1){
					name+=";";
				}
			}
			clickOk.onClick(name);
		}
		// The dialog closes whether or not a listener is set.
		dismiss();
	}	
	public void setClickOk(OnClickOk clickOk) {
		this.clickOk = clickOk;
	}

	public interface OnClickOk{
		void onClick(String name);
	}
}
