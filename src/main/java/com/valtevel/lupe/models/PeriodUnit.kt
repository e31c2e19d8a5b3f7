/*
 * Period unit of a Counter; Gson maps it by constant name.
 */
package com.valtevel.lupe.models

enum class PeriodUnit {
  DIAS,
  HORAS
}
