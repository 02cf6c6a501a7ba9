package app.commands;

import android.view.View;

/**
 * One parameter of a command form together with the input view built for it. Every value but the
 * view comes from the command's form and may be absent.
 */
public class CommandField {
  private final String type;
  private final String name;
  private final String hint;
  private final String value;
  private final String format;
  private final Integer maxLength;
  private final Double min;
  private final Double max;
  private final boolean required;
  private View view;

  public CommandField(String type, String name, String hint, String value, String format,
      Integer maxLength, Double min, Double max, boolean required) {
    this.type = type;
    this.name = name;
    this.hint = hint;
    this.value = value;
    this.format = format;
    this.maxLength = maxLength;
    this.min = min;
    this.max = max;
    this.required = required;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getHint() {
    return hint;
  }

  public String getValue() {
    return value;
  }

  public String getFormat() {
    return format;
  }

  public Integer getMaxLength() {
    return maxLength;
  }

  public Double getMin() {
    return min;
  }

  public Double getMax() {
    return max;
  }

  public boolean isRequired() {
    return required;
  }

  public View getView() {
    return view;
  }

  public void setView(View view) {
    this.view = view;
  }
}
