/*
 * Declares two file-private string constants that only this file can see.
 */
package ru.elvetec.rabotamigrantamru

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
