package com.cleversolutions.example

fun main() {}
