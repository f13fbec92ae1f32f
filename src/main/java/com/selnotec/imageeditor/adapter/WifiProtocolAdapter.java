/*
 * Lists three fixed Wi-Fi security protocol names for QR-code input and reports the tapped one.
 * Nothing is selected or stored: each row's click passes its string to the listener.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;

// 二维码 wifi 协议选择列表
public class WifiProtocolAdapter extends RecyclerView.Adapter<WifiProtocolAdapter.WifiProtocolHolder> {
    /**
     * A fixed array, so the list always has exactly three rows in this order.
     */
    private String[] protocols = new String[] {"WEP", "WPA", "WPA2"};
    private LayoutInflater inflater;
    private Context context;
    private OnProtocolSelectedListener listener;

    public WifiProtocolAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public WifiProtocolAdapter.WifiProtocolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_wifi_protocol, parent, false);
        return new WifiProtocolHolder(view);
    }

    public void setListener(OnProtocolSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WifiProtocolHolder holder, final int position) {
        // Row text and the reported value come from the same array entry, so what is shown is what
        // gets sent.
        holder.textView.setText(protocols[position]);
        // 点击后，回调选中的协议
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must run before any
                // row can be tapped.
                listener.onProtocolSelected(protocols[position]);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Always 3, because the protocols array is never replaced.
        return protocols.length;
    }

    /**
     * Wifi 协议列表 ViewHolder
     */
    public class WifiProtocolHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public WifiProtocolHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_item_wifi_protocol);
        }
    }


    /**
     * 协议选择回调接口
     */
    public interface OnProtocolSelectedListener {
        /**
         * 选择协议
         */
        void onProtocolSelected(String protocol);
    }
}
