/*
 * Child trigger that steps its linked Stepper up on taps, then runs its own gesture events.
 */
package mobi.zalvabex.magiclocker.controls;

import android.view.MotionEvent;

public class StepperIncrementTrigger extends InteractiveElement {
  private Stepper stepper;
  
  public StepperIncrementTrigger() {
  }
  
  public final void setStepper(Stepper stepper) {
    this.stepper = stepper;
  }
  
  @Override
  public final boolean consumesSingleTap(final MotionEvent event) {
    // Needs setStepper from Stepper.start first, otherwise stepper is null.
    this.stepper.increment();
    return super.consumesSingleTap(event);
  }
  
  @Override
  public final boolean consumesDoubleTap(final MotionEvent event) {
    // A double tap steps twice, before the double-tap events are dispatched.
    this.stepper.increment();
    this.stepper.increment();
    
    return super.consumesDoubleTap(event);
  }
  
  @Override
  public final boolean consumesTouch(final MotionEvent event) {
    return super.consumesTouch(event);
  }
}
