/*
 * Base activity for pages that print parcel labels on a paired Bluetooth CPCL printer. When the
 * saved print switch is on, onCreate calls initBluetooth. It either restores the last printer
 * address or asks the user to pick a bonded device, and it may first ask for Bluetooth to be
 * turned on. connectPrinter opens the port on a worker thread and posts the result to handler,
 * which sets connected and saves the address on success. printLabel draws a barcode label as a
 * bitmap only while connected, and closePrinter tears the link down on destroy; subclasses supply
 * showToast.
 */
package com.dratavia.poststation.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dratavia.poststation.R;

import cpcl.PrinterHelper;

import widget.dialog.MessageDialog;
import app.logging.DebugLog;
import app.util.DialogUtil;
import app.util2.BitmapUtils;
import app.util2.PrefsUtil;
import app.util2.TextBitmapPrinter;
import app.util2.TextStyle;
import app.ui.dialog.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印页面基础类
 */
public abstract class PrintLabelActivity extends OCRActivity {

    /**
     * Set only in initBluetooth, so showDeviceSelectDialog must not run before it.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Read by the worker thread in openPrinterPort, so it must be assigned before connectPrinter
     * is called.
     */
    public String deviceAddress;


    /**
     * Kept after the connect attempt ends, so together with connected it marks a usable link until
     * closePrinter clears it.
     */
    public Thread connectThread;
    public SelectDialog<String> deviceDialog;
    /**
     * Written only by handler on the main thread; printLabel refuses to print while it is false.
     */
    public boolean connected = false;
    public MessageDialog dialog;


    /**
     * 是否开启了打印
     */
    public boolean isPrintDeviceOpen() {
        // Defaults to false, so Bluetooth is left alone until setPrintDeviceOpen(true) has been
        // stored.
        return PrefsUtil.getBoolean(this, "print_device_open", false);
    }

    /**
     * 弹出配对选择框
     */
    public final void showDeviceSelectDialog() {
        // The bonded set is copied into a list so the dialog index maps to the same device that
        // produced the name at that position below.
        List<BluetoothDevice> deviceSet = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        List<String> devicesName = new ArrayList<>();
        for (BluetoothDevice device : deviceSet) {
            devicesName.add(device.getName() + "(" + device.getAddress() + ")");
        }
        SelectDialog.Params<String> params = new SelectDialog.Params<>();
        params.setItems(devicesName);
        params.setTitle("请选设备(请先和蓝牙打印机配对)");
        deviceDialog = params.build();
        deviceDialog.setItemListener((index) -> {
            onDeviceSelected(deviceSet, index);
        });
        deviceDialog.show(getSupportFragmentManager(), "selectBtDeviceDialog");
    }

    private void onDeviceSelected(List<BluetoothDevice> deviceSet, int position) {
        BluetoothDevice device = deviceSet.get(position);
        // The address is stored in the field before connecting because the worker thread reads it
        // from there.
        deviceAddress = device.getAddress();
        String name = device.getName();
        connectPrinter();
    }


    /**
     * 打印条形码
     */
    public boolean printLabel(String barcode, String person) {
        try {
            //0 打印机的状态无异常
            //2 打印机缺纸
            //6 打印机开盖
            if (this.connectThread != null && this.connected) {
                int status = PrinterHelper.getstatus();
                DebugLog.debugError("PRINTlabel", "status:" + status);
                if (status != 0) {
                    if (status == 2) {
                        showToast("打印机缺纸");
                    } else if (status == 6) {
                        showToast("打印机开盖");
                    } else {
                        showToast("打印失败");
                    }
                }
                // The print area is set before the bitmap is sent, and Form and Print below are
                // issued only after the image.
                PrinterHelper.printAreaSize("0", "480", "320", "320", "1");//打印区域

                TextBitmapPrinter printer = new TextBitmapPrinter();
                printer.setWidth(480);
                // A barcode 400 wide placed at x 40 sits centred on the 480-wide canvas, since
                // (480 - 400) / 2 = 40.
                Bitmap barcodeBitmap = BitmapUtils.createBarcodeWithText(barcode, 400, 90, "");
                printer.drawImage(40, 0, barcodeBitmap);
                TextStyle textStyle = new TextStyle();
                textStyle.setStyle(true, false, false, false, 90, null);
                printer.applyStyle(textStyle);
                float textWidth = printer.measureText(person);
                // The cast applies before the division, so a text width of 201.5 gives (int) 278.5
                // = 278, then 278 / 2 = 139.
                printer.drawText((int) (480 - textWidth) / 2, 210, person);

                TextStyle textStyle2 = new TextStyle();
                textStyle2.setStyle(true, false, false, false, 32, null);
                printer.applyStyle(textStyle2);
                textWidth = printer.measureText("示例快递服务点");
                printer.drawText((int) (480 - textWidth) / 2, 290, "示例快递服务点");

                Bitmap label = printer.getBitmap();
                PrinterHelper.printBitmapCPCL(label, 0, 0, 0, 0, 0);//打印图片

                PrinterHelper.Form();//走纸
                PrinterHelper.Print();//打印
                DebugLog.debugInfo(TAG, "print ok:" + person);
                // The success toast is passed true as the quiet flag, unlike the error toasts.
                if (status == 0) {
                    showToast("打印机正常", true);
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception from the printer calls or from drawing is logged and reported as
            // false.
            DebugLog.debugErrorWithStack(TAG, e);
            return false;
        }
        return false;
    }


    /**
     * 设置是否开启了打印
     */
    public void setPrintDeviceOpen(boolean isOpen) {
        // Same key that isPrintDeviceOpen reads; it only takes effect at the next onCreate.
        PrefsUtil.putBoolean(this, "print_device_open", isOpen);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPrintDeviceOpen()) {
            initBluetooth();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the port and clearing connectThread makes later printLabel calls return false.
        // Removing queued messages, and handleMessage's isDestroyed check for a result sent
        // later, keep a late connect result from showing toasts after destroy.
        closePrinter();
        handler.removeCallbacksAndMessages(null);
    }

    public void closePrinter() {
        try {
            // The port is closed before the thread is interrupted, and any exception from either
            // step is only logged.
            PrinterHelper.portClose();
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
        } catch (Exception err) {
            DebugLog.debugErrorWithStack(TAG, err);
        }
    }

    /**
     * 连接到打印机
     */
    public final void connectPrinter() {
        // This dialog stays up until handler dismisses it after the result arrives.
        DialogUtil.showDialog(this, R.string.dialog_connecting);
        // The message is created here and filled in by the worker before being sent to handler.
        Message message = new Message();
        this.connectThread = new Thread(() -> {
            openPrinterPort(message);
        });
        connectThread.start();
    }

    /**
     * Runs on the worker thread, so the blocking port open stays off the main thread.
     */
    private void openPrinterPort(Message message) {
        try {
            int connectResult = PrinterHelper.portOpenBT(getApplicationContext(), deviceAddress);
            message.what = connectResult;
            DebugLog.debugInfo(TAG, "portOpen:" + connectResult);
        } catch (Exception e) {
            DebugLog.debugErrorWithStack(TAG, e);
            // The value -100 lands in handler's generic failure branch, apart from 0 for success
            // and -1 for timeout.
            message.what = -100;
        }
        handler.sendMessage(message);
    }


    /**
     * A Handler built with no looper uses the constructing thread's looper, so results sent from
     * the worker are handled on the thread that created this activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            if (msg.what == 0) {
                // Saving the address lets the next initBluetooth connect straight away instead of
                // showing the device dialog.
                PrefsUtil.putString(PrintLabelActivity.this, "print_device_addr", deviceAddress);//保存打印机地址
                showToast("打印机连接成功", true);
                connected = true;
            } else if (msg.what == -1) {
                showToast("打印机连接超时");
                connected = false;
            } else {
                showToast("打印机连接失败");
                connected = false;
            }
            DialogUtil.dismissDialog();
        }
    };

    /**
     * The optional quiet flag is passed as true only for the success messages in this class.
     */
    public abstract void showToast(String text, boolean... quiet);

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1104: the user was asked to turn Bluetooth on for the saved printer.
        if (requestCode == 1104 && resultCode == RESULT_OK) {
            connectPrinter();
        }
    }


    public void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final String KEY_PREVIOUS_DEVICE_ADDR = "print_device_addr";
        // Empty on first use, and then the user must choose a device; a stored address skips the
        // choice.
        deviceAddress = PrefsUtil.getString(this, KEY_PREVIOUS_DEVICE_ADDR, "");
        if (TextUtils.isEmpty(deviceAddress)) {
            showDeviceSelectDialog();
        } else {
            // This branch asks to turn Bluetooth on; onActivityResult connects once it is on.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1104);
            } else {
                connectPrinter();
            }
        }
    }


}
