package android.bluetooth;

/** The platform parcelable, declared for the headset interfaces. */
parcelable BluetoothDevice;
