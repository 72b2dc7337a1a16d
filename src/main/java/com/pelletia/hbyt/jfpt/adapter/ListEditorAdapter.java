/*
 * Shows bill rows, each a map, as views with a masked customer name, an item label and icon, an
 * amount field and a pay button. Typed amounts go through one text watcher per view into the row
 * map under "jfje" and into a shared field, and each bind puts that text back, so it survives view
 * recycling. The pay button rebinds its own row, computes the owed amount for the row's item code,
 * checks the typed amount against it and starts JFXM_PaymentActivity with the row's details.
 */
package com.pelletia.hbyt.jfpt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.jfpt.activity.JFXM_PaymentActivity;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class ListEditorAdapter extends BaseAdapter {
	//List集合
    private List<Map<String, Object>> mData;
    private Context context;
    private LayoutInflater mInflater;
    public Map<String, Object> map = new HashMap<String, Object>();
    
    /**
     * These fields hold the values of the row bound last by getView; the pay button binds its own
     * row again before it reads them.
     */
    private String jfxm,jfje,accountamt,oweamt,hh,xqh,custname,custphone,zjlx,zjhm,orgcode,jfh;
    /**
     * Read as Number for items "05" and "06" and used without the division by 100 applied to the
     * string amounts of the other items.
     */
    private double bsznj,bsbcye,bsoweamt;
    public ListEditorAdapter(Context context, List<Map<String, Object>> data) {
        this.mData = data;
        this.context = context;
        //创建视图容器并设置上下文
        this.mInflater = LayoutInflater.from(context);
        init();
    }
    
    /**
     * Called only from the constructor, while map is still its own empty HashMap and not yet a row
     * map.
     */
    private void init() {
    	map.clear();
	}
    
	public int getCount() {
        //返回数据项数量
        return mData.size();
    }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return 0; }

    public View getView(final int position, View convertView, ViewGroup parent) {
        //获取list_view中的每一个Item的View
    	ViewHolder holder;
        // A new view gets its holder, listeners and watcher once; a recycled view only gets its
        // new position, so its listeners serve whichever row it shows.
        if (convertView == null){
        	holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_jfxm_water, null);
            holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            holder.jfxm = (TextView) convertView.findViewById(R.id.textView_jfxm1);
            holder.hm = (TextView) convertView.findViewById(R.id.textView_hm1);
			holder.payment = (EditText) convertView.findViewById(R.id.ev_jfje1);
			holder.payment.setTag(position);
			// Returning false leaves the touch to the EditText so it still takes focus and places
			// the cursor; ACTION_UP records the touched position.
			holder.payment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = (Integer) v.getTag();
					}
					return false;
				}
			});
			Button btn_payment = (Button) convertView.findViewById(R.id.btn_payment);
			btn_payment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Binds the fields, and through the amount's watcher jfje, to this button's row.
					getView((Integer) holder.payment.getTag(), (View) v.getParent(), null);
					// jfje is null before any amount was bound and empty when the bound field is
					// blank; both end here with a toast.
					if (TextUtils.isEmpty(jfje)) {
						ToastUtil.makeText(context, "请输入缴费金额", 1000).show();
					} else {
						float qfje_float = 0;
						if (jfxm.equals("01")) {
							float 	oweamt_float = Float.parseFloat(oweamt);
							float 	ssye_float = Float.parseFloat(accountamt);
							// For example accountamt "-2550" gives an owed amount of 25.5, while
							// any positive balance gives 0.
							if(ssye_float <=0){
								qfje_float = Math.abs(ssye_float/100);
							}else{
								qfje_float = 0;
							}
						}else if (jfxm.equals("03") || jfxm.equals("04")) {
							// For example oweamt "1200" gives 12.0.
							qfje_float = Float.parseFloat(oweamt)/100;
						}else if (jfxm.equals("05") || jfxm.equals("06") ) {
							// For example oweamt 30, znj 2 and bcye 5 give 27; a result at or
							// below zero becomes 0.
							qfje_float = (float) (bsoweamt +bsznj -bsbcye);
							if(qfje_float <=0){
								qfje_float = 0;
							}
						}
						float jfje_float = Float.parseFloat(jfje);
						// The owed check comes first, so a typed 0 with nothing owed passes it and
						// is stopped by the check below.
						if(jfje_float < qfje_float){
							ToastUtil.makeText(context, "缴费金额需大于欠费金额", 1000).show();
						}else if (jfje_float <= 0) {
							ToastUtil.makeText(context, "缴费金额需大于0", 1000).show();
						} else {
							Intent i=new Intent(context,JFXM_PaymentActivity.class);
							i.putExtra("payitem",jfxm);
							i.putExtra("jfh",jfh);
							i.putExtra("cusname",custname);
							i.putExtra("hh",hh);
							// The owed amount travels as float text, so 25.5f becomes "25.5" and 0
							// becomes "0.0".
							i.putExtra("qfje",qfje_float+"");
							i.putExtra("jfje",jfje);
							i.putExtra("xqh",xqh);
							i.putExtra("orgcode",orgcode);
							i.putExtra("zjlx",zjlx);
							i.putExtra("zjhm",zjhm);
							i.putExtra("custphone",custphone);
							context.startActivity(i);
						}
					}
				}
			});
			
			// Reads the row from the field's tag at each change instead of keeping a position,
			// because the view is rebound to other rows.
			class MyTextWatcher implements TextWatcher {
		    	private  ViewHolder mHolder;
				public MyTextWatcher(ViewHolder holder) {
					mHolder=holder;
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				public void afterTextChanged(Editable s) {
					// A lone "." is rewritten to "0." so that Float.parseFloat on the entered
					// amount gets a number; setText fires this watcher again, which then takes the
					// normal path and stores "0.", so this call stops there.
					if (mHolder.payment.getText().toString().equals(".")) {
						mHolder.payment.setText("0.");
						mHolder.payment.setSelection(mHolder.payment.getText().toString().length());
						return;
					}
						int position=(Integer) mHolder.payment.getTag();
						mData.get(position).put("jfje", s.toString());
						// The shared jfje thus holds the text of whichever field changed last,
						// which is why the pay button rebinds its row first.
						jfje = mData.get(position).get("jfje").toString();
				}      
		      
		    }  
			holder.payment.addTextChangedListener(new MyTextWatcher(holder));
			convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        	// The tag must change before setText below, which fires the watcher; otherwise this
        	// row's amount would be written into the previous row's map.
        	holder.payment.setTag(position);
        }
         
        map = mData.get(position);
        jfxm = (String) map.get("ftype");
        if (jfxm.equals("01") || jfxm.equals("03") || jfxm.equals("04") ) {
        	accountamt = (String) map.get("accountamt");
        	custphone = (String) map.get("custphone");	
        	zjlx = (String) map.get("certtype");
        	zjhm = (String) map.get("certno");
        	oweamt = (String) map.get("oweamt");
		} else if (jfxm.equals("05") || jfxm.equals("06") ) {
			bsznj = ((Number) map.get("znj")).doubleValue();
			bsbcye = ((Number) map.get("bcye")).doubleValue();
			bsoweamt = ((Number) map.get("oweamt")).doubleValue();		
			// Blanked for these items so the extras carry no phone or certificate values of an
			// earlier bound row.
			custphone = "";
			zjlx = "";
			zjhm = "";
		}
        custname = (String) map.get("custname");
        hh = (String) map.get("hh");
        xqh = (String) map.get("xqh");
        jfh = (String) map.get("jfh");
        orgcode = (String) map.get("orgcode");	
	        
        //隐藏户名中的倒数第二个字符
	    int n = custname.length();
		// Replaces the second last character with "*"; for example a three-character name keeps
		// its first and last characters. A one-character name has none and shows as it is.
		String hm_show = n < 2 ? custname : custname.substring(0, n-2)+"*"+custname.substring(n-1, n);
		// A two-character name has an empty first part and shows as "*" and its last character.
		holder.hm.setText(hm_show);
        
	    if (jfxm.equals("01")) {
	    	holder.jfxm.setText("水电费");
	    	holder.imageview.setBackgroundResource(R.drawable.jfxm_water);
		} else if (jfxm.equals("03")) {
			holder.jfxm.setText("物业费");
			holder.imageview.setBackgroundResource(R.drawable.jfxm_management);
		} else if (jfxm.equals("04")) {
			holder.jfxm.setText("采暖费");
			holder.imageview.setBackgroundResource(R.drawable.jfxm_power);
		} else if (jfxm.equals("05")) {
			holder.jfxm.setText("固话费");
			holder.imageview.setBackgroundResource(R.drawable.jfxm_phone);
		} else if (jfxm.equals("06")) {
			holder.jfxm.setText("宽带费");
			holder.imageview.setBackgroundResource(R.drawable.jfxm_tv);
		}

		// The field shows this row's stored "jfje", the amount typed into it.
		String rowJfje = (String) map.get("jfje");
		// Both branches call setText, which fires the watcher, so the row gets a "jfje" entry and
		// the shared jfje matches this row.
		if (rowJfje != null && !"".equals(rowJfje)) {
			holder.payment.setText(rowJfje);
		} else {
			holder.payment.setText("");
		}
		// Focus returns only to the field at the last touched position, so a rebind keeps the
		// cursor where the user was typing.
		holder.payment.clearFocus();
		if (index!=-1 && index == position) {
			holder.payment.requestFocus();
		 }
        return convertView;
    }

    /**
     * Caches a row's child views so a recycled view skips findViewById; the payment field's own
     * tag holds the bound position.
     */
    public final class ViewHolder {
    	public TextView jfxm;
    	public TextView hm;
    	public EditText payment;
        private ImageView imageview;
    }
    
    /**
     * -1 until an amount field is touched, then the position of the last one touched.
     */
    private Integer index = -1;
    
}
