/*
 * Copies a command parameter into its CommandField form.
 */
package mappers

import app.commands.CommandField
import commandmodel.CommandParameter

/**
 * The arguments are positional, so their order must follow CommandField's constructor.
 */
fun toCommandField(parameter: CommandParameter): CommandField = CommandField(
    parameter.type,
    parameter.name,
    parameter.label,
    parameter.defaultValue,
    parameter.format,
    parameter.maxLength,
    parameter.min,
    parameter.max,
    parameter.required
)
