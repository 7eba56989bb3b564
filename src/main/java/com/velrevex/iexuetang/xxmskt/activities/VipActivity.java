/*
 * Loads purchasable price packages and a customer-service line from the server, fills three
 * package tiles with them, and starts the payment screen when a tile is clicked. onCreate fires
 * two asynchronous requests behind a cancelable waiting dialog. onResponse turns each reply into a
 * plain result: a label string, or an array holding the package list. onRequestCompleted puts that
 * result on screen and wires the tile click listeners. A clicked package travels as a Parcelable
 * bean to the payment activity, whose result code 200 closes this screen, and a timeout or data
 * error on either request closes it too.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.ValueConfig;
import com.velrevex.iexuetang.xxmskt.base.BaseActivity;
import com.velrevex.iexuetang.xxmskt.network.NetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class VipActivity extends BaseActivity implements NetworkRequest.RequestDataHandler {

    /**
     * One package from the price list: display name, remark text, price in currency units (already
     * divided by 100), product id, and price type 1, 2 or 3, which selects its tile. Parcelable so
     * it can travel in the payment intent.
     */
    public static class VIPOrderBean implements Parcelable{

        private String name;
        private String message;
        private double price;
        private String id;
        private int type;

        VIPOrderBean(String name, String message, double price, String id, int type) {
            this.name = name;
            this.message = message;
            this.price = price;
            this.id = id;
            this.type = type;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (name, message, price, id,
         * type); both sides must change together or the fields come back scrambled.
         */
        protected VIPOrderBean(Parcel in) {
            name = in.readString();
            message = in.readString();
            price = in.readDouble();
            id = in.readString();
            type = in.readInt();
        }

        public static final Creator<VIPOrderBean> CREATOR = new Creator<VIPOrderBean>() {
            @Override
            public VIPOrderBean createFromParcel(Parcel in) {
                return new VIPOrderBean(in);
            }

            @Override
            public VIPOrderBean[] newArray(int size) {
                return new VIPOrderBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public double getPrice() {
            return price;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        /**
         * Maps the price type to a length in months: 1 gives 1, 2 gives 3, 3 gives 12, and any
         * other type gives -1.
         */
        public int getMonthCount(){
            switch(type){
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 12;
                default:
                    return -1;
            }
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(message);
            dest.writeDouble(price);
            dest.writeString(id);
            dest.writeInt(type);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Cancelling the waiting dialog closes the whole screen rather than leaving empty tiles.
        showWaitingDialog("正在获取套餐数据...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        showImage(R.drawable.vip_year_image, (ImageView) findViewById(R.id.vip_year_logo));
        // TreeMap keeps parameters in key order; the price request sends only product_id, and the
        // service-info request sends an empty map.
        Map<String, String> arg = new TreeMap<>();
        arg.put("product_id", ValueConfig.getProductID());
        NetworkRequest networkRequest = new NetworkRequest(this);
        networkRequest.newAsyncRequest("https://www.vipshop-service.example/api/price.product/shopping", arg);
        networkRequest.newAsyncRequest("https://www.vipshop-service.example/api/product/get_service_info", new HashMap<String, String>());
    }


    /**
     * Only payment type "1" opens the payment activity, with the package type as request code. For
     * any other value the click does nothing, and the tile it disabled stays disabled until the
     * next onResume.
     */
    private void onYearOrderClick(VIPOrderBean yearOrderBean){
        switch(ValueConfig.getPaymentType()){
            default:
                break;
            case "1":
                Intent wePayIntent = new Intent(this, WePayAliPayActivity.class);
                wePayIntent.putExtra("EXTRA_PAY_OBJECT", yearOrderBean);
                startActivityForResult(wePayIntent, yearOrderBean.type);
                break;
        }
    }

    /**
     * Same flow as onYearOrderClick, for the type 2 tile.
     */
    private void onSessionOrderClick(VIPOrderBean sessionOrderBean){
        switch(ValueConfig.getPaymentType()){
            default:
                break;
            case "1":
                Intent wePayIntent = new Intent(this, WePayAliPayActivity.class);
                wePayIntent.putExtra("EXTRA_PAY_OBJECT", sessionOrderBean);
                startActivityForResult(wePayIntent, sessionOrderBean.type);
                break;
        }
    }

    /**
     * Same flow as onYearOrderClick, for the type 1 tile.
     */
    private void onMonthOrderClick(VIPOrderBean monthOrderBean){
        switch(ValueConfig.getPaymentType()){
            default:
                break;
            case "1":
                Intent wePayIntent = new Intent(this, WePayAliPayActivity.class);
                wePayIntent.putExtra("EXTRA_PAY_OBJECT", monthOrderBean);
                startActivityForResult(wePayIntent, monthOrderBean.type);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 closes this screen; any other result, including a cancel, leaves
        // the packages up, and requestCode is not checked.
        if(resultCode == 200){
            finish();
        }
    }

    @Override
    public Object onResponse(@NonNull String url, @NonNull String response) throws Exception {
        if(url.equals("https://www.vipshop-service.example/api/product/get_service_info")){
            JsonObject serviceInfo = new JsonParser().parse(response).getAsJsonObject();
            JsonArray serviceItems = serviceInfo.get("data").getAsJsonArray();
            for(JsonElement element : serviceItems){
                JsonObject elementObject = element.getAsJsonObject();
                // Takes the first element of data whose name is customer_service1, skipping
                // elements with a missing or JSON-null name, and formats it as remark, colon,
                // value: remark A and value B give "A: B".
                if(elementObject.has("name") && !elementObject.get("name").isJsonNull() &&
                        elementObject.get("name").getAsString().equals("customer_service1")){
                    return String.format("%s: %s", elementObject.get("remark").getAsString(), elementObject.get("value").getAsString());
                }
            }
        } else if(url.equals("https://www.vipshop-service.example/api/price.product/shopping")){
            JsonObject jsonResult;
            jsonResult = new JsonParser().parse(response).getAsJsonObject();
            jsonResult = jsonResult.get("data").getAsJsonObject();
            ArrayList<VIPOrderBean> vipOrderBeans = new ArrayList<>();
            // Each list entry must carry name, remark, product_id, price_type and price; when one
            // is missing, get returns null and the next call throws, so the whole reply fails.
            JsonArray vipDataArray = jsonResult.get("list").getAsJsonArray();
            for(JsonElement jsonElement : vipDataArray){
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String name = jsonObject.get("name").getAsString();
                String message = jsonObject.get("remark").getAsString();
                String id = jsonObject.get("product_id").getAsString();
                int type = jsonObject.get("price_type").getAsInt();
                // The server price is in cents and divided by 100, so 1990 becomes 19.9.
                double price = jsonObject.get("price").getAsDouble() / 100d;
                vipOrderBeans.add(new VIPOrderBean(name, message, price, id, type));
            }
            // Index 0 carries service_phone and index 1 the package list; onRequestCompleted reads
            // only index 1.
            return new Object[]{jsonResult.get("service_phone").getAsString(), vipOrderBeans};
        }
        return null;
    }

    @Override
    public void onRequestCompleted(@NonNull String url, @Nullable Object data) {
        // Both requests dismiss the dialog, so it closes as soon as the first of the two
        // completes.
        dismissWaitingDialog();
        if(url.equals("https://www.vipshop-service.example/api/product/get_service_info")){
            // A null, non-string or empty result hides the service line; INVISIBLE keeps its
            // layout space, so the rest of the screen does not shift.
            boolean result = data != null && data instanceof String && !TextUtils.isEmpty((String) data);
            if(result) {
                ((TextView) findViewById(R.id.vip_shop_server_phone)).setText((String) data);
            } else {
                findViewById(R.id.vip_shop_server_phone).setVisibility(View.INVISIBLE);
            }
        } else {
            // Any URL other than the service-info one is treated as the price list. Null here
            // means no packages, so the screen shows a notice and closes.
            if(data == null){
                showToast("暂无套餐数据");
                finish();
            } else {
                Object[] datas = (Object[]) data;
                ArrayList<VIPOrderBean> vipOrderBeans = (ArrayList<VIPOrderBean>) datas[1];
                // Each bean fills the tile for its type. Types outside 1 to 3 are ignored, a tile
                // with no bean keeps its layout text and has no click listener, and a second bean
                // of the same type overwrites the first. Prices print through String.valueOf, so
                // 19.9 shows as 19.9 and 20 as 20.0.
                for(final VIPOrderBean bean : vipOrderBeans){
                    switch(bean.getType()){
                        case 1:
                            ((TextView) findViewById(R.id.vip_shop_month_info)).setText(bean.getMessage());
                            ((TextView) findViewById(R.id.vip_shop_month_price)).setText(String.valueOf(bean.getPrice()));
                            findViewById(R.id.vip_shop_month).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Disabling the tile stops a second tap from launching a
                                    // second payment screen; onResume enables all three tiles
                                    // again.
                                    v.setEnabled(false);
                                    onMonthOrderClick(bean);
                                }
                            });
                            break;
                        case 2:
                            ((TextView) findViewById(R.id.vip_shop_session_info)).setText(bean.getMessage());
                            ((TextView) findViewById(R.id.vip_shop_session_price)).setText(String.valueOf(bean.getPrice()));
                            findViewById(R.id.vip_shop_session).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.setEnabled(false);
                                    onSessionOrderClick(bean);
                                }
                            });
                            break;
                        case 3:
                            ((TextView) findViewById(R.id.vip_shop_year_info)).setText(bean.getMessage());
                            ((TextView) findViewById(R.id.vip_shop_year_price)).setText(String.valueOf(bean.getPrice()));
                            findViewById(R.id.vip_shop_year).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.setEnabled(false);
                                    onYearOrderClick(bean);
                                }
                            });
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkTimeout(@NonNull String url) {
        // A timeout on either request, even the service-info one, closes the screen.
        dismissWaitingDialog();
        showToast("网络请求异常 , 无法获取到套餐数据");
        finish();
    }

    @Override
    public void onDataError(@NonNull String url, @NonNull Exception exception) {
        dismissWaitingDialog();
        showToast("网络数据异常 , 无法获取到套餐数据 " + exception);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-enables every tile a click disabled, whether or not the payment screen was opened.
        findViewById(R.id.vip_shop_month).setEnabled(true);
        findViewById(R.id.vip_shop_year).setEnabled(true);
        findViewById(R.id.vip_shop_session).setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
