/*
 * Holds a read-only LiveData text that starts with a fixed placeholder. Only the private _text can
 * change it.
 */
package com.melnovo.random_seat.random_seat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class random_seat_ViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is gallery Fragment"
    }
    val text: LiveData<String> = _text
}
