/*
 * Takes a Boolean from its caller and builds a new StreamInfo from the one held in the shared
 * ValueBox, with the flag placed in one of two slots chosen by mode. The new value is stored back
 * in the box and passed to the callback.
 */
package unnamed;

public final class BooleanStateUpdater implements BackAction {
    public final byte mode;
    public final ValueBox holder;
    public final CameraViewEventHandler callback;

    public BooleanStateUpdater(ValueBox valueBox, CameraViewEventHandler cameraViewEventHandler, byte mode) {
        this.mode = mode;
        this.holder = valueBox;
        this.callback = cameraViewEventHandler;
    }

    @Override
    public final Object invoke(Object value) {
        byte mode = this.mode;
        Unit unit = Unit.INSTANCE;
        CameraViewEventHandler cameraViewEventHandler = this.callback;
        ValueBox valueBox = this.holder;
        Boolean flag = (Boolean) value;
        // Mode 0 fills the first boolean argument of copy, and every other byte value fills the
        // second, each with its own mask. The box is assigned before the callback runs, so the
        // callback and later readers of the box see the same new StreamInfo.
        switch (mode) {
            case 0:
                boolean booleanValue = flag.booleanValue();
                cameraViewEventHandler.invoke(valueBox.value = StreamInfo.copy((StreamInfo) valueBox.value, null, null, 0, null, booleanValue, null, false, 111));
                break;
            default:
                boolean booleanValue2 = flag.booleanValue();
                cameraViewEventHandler.invoke(valueBox.value = StreamInfo.copy((StreamInfo) valueBox.value, null, null, 0, null, false, null, booleanValue2, 63));
                break;
        }
        return unit;
    }
}
