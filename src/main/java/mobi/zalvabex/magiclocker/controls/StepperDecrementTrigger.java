/*
 * Child trigger that steps its linked Stepper down on taps, then runs its own gesture events.
 */
package mobi.zalvabex.magiclocker.controls;

import android.view.MotionEvent;

public class StepperDecrementTrigger extends InteractiveElement {
  private Stepper stepper;

  public StepperDecrementTrigger() {
  }
  
  public final void setStepper(Stepper stepper) {
    this.stepper = stepper;
  }
  
  @Override
  public final boolean consumesSingleTap(final MotionEvent event) {
    // Needs setStepper from Stepper.start first, otherwise stepper is null.
    this.stepper.decrement();
    return super.consumesSingleTap(event);
  }
  
  @Override
  public final boolean consumesDoubleTap(final MotionEvent event) {
    // A double tap steps twice, before the double-tap events are dispatched.
    this.stepper.decrement();
    this.stepper.decrement();
    return super.consumesDoubleTap(event);
  }
  
  @Override
  public final boolean consumesTouch(final MotionEvent event) {
    return super.consumesTouch(event);
  }
}
