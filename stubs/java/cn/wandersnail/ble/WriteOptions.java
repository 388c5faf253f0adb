package cn.wandersnail.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stands in for EasyBLE (not served by any registry here): how a characteristic write goes out.
 */
public class WriteOptions {
    final int packageSize;
    final int packageWriteDelayMillis;
    final int requestWriteDelayMillis;
    final boolean waitWriteResult;
    final int writeType;

    private WriteOptions(Builder builder) {
        packageSize = builder.packageSize;
        packageWriteDelayMillis = builder.packageWriteDelayMillis;
        requestWriteDelayMillis = builder.requestWriteDelayMillis;
        waitWriteResult = builder.waitWriteResult;
        writeType = builder.writeType;
    }

    public static class Builder {
        private int packageSize = 20;
        private int packageWriteDelayMillis;
        private int requestWriteDelayMillis;
        private boolean waitWriteResult = true;
        private int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

        /**
         * The value goes out in packages of this many bytes.
         */
        public Builder setPackageSize(int packageSize) {
            this.packageSize = packageSize;
            return this;
        }

        /**
         * Wait between two packages of one value.
         */
        public Builder setPackageWriteDelayMillis(int packageWriteDelayMillis) {
            this.packageWriteDelayMillis = packageWriteDelayMillis;
            return this;
        }

        /**
         * Wait after the last package before the next request runs.
         */
        public Builder setRequestWriteDelayMillis(int requestWriteDelayMillis) {
            this.requestWriteDelayMillis = requestWriteDelayMillis;
            return this;
        }

        /**
         * true: each package waits for its onCharacteristicWrite before the next goes out.
         */
        public Builder setWaitWriteResult(boolean waitWriteResult) {
            this.waitWriteResult = waitWriteResult;
            return this;
        }

        public Builder setWriteType(int writeType) {
            this.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return new WriteOptions(this);
        }
    }
}
