/*
 * Lets the user create a new person or edit a stored one, collecting a name, a birthday, any
 * number of phone and email rows and an optional photo, and saving it through
 * PersonDataRepository. An "id" extra picks edit mode; without it a blank Person is filled in.
 * Photos come from the camera or gallery, pass through CropActivity and are held as bytes in
 * person.Image until save. Picking a phone contact fills the form and records a LinkedId, which is
 * stored or removed together with the person. After any save, every BirthdayWidget list is told to
 * reload.
 */
package com.galveto.birthdaycalendar;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.utils.ConstantData;
import com.galveto.birthdaycalendar.utils.PersonUtils;
import com.galveto.birthdaycalendar.widget.BirthdayWidget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonAddActivity extends AppCompatActivity {
	/**
	 * Request codes for startActivityForResult and requestPermissions; each must differ so
	 * onActivityResult and onRequestPermissionsResult can tell the results apart.
	 */
	private static final int PICK_REQUEST = 1888;
	private static final int CROP_REQUEST = 1889;
	private static final int CONTACT_REQUEST = 1890;
	private static final int PICK_CAMERA_REQUEST = 1891;
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10;
	private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 11;

	/**
	 * Holds the chosen birthday; the date picker opens on it and getDisplayTime formats it.
	 */
	private Calendar calendar;
	private TextInputEditText dob, name;
	private LinearLayout linearLayout_phone, linearLayout_email;
	private ImageView imageView_person;
	private MaterialButton linkTo;
	/**
	 * Set by fromCamera before the camera app starts, and read again when PICK_CAMERA_REQUEST
	 * returns, because that result does not carry the URI.
	 */
	private Uri photoUri = null;
	private ProgressBar progressBar;

	/**
	 * The entity being added or edited; person.Image holds the current photo bytes from picking
	 * until save, and null means the blank placeholder.
	 */
	private Person person;
	/**
	 * Null means no contact is linked; set by setContact or loaded in edit mode, and cleared by a
	 * second tap on the link button.
	 */
	private LinkedId linkedId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PICK_REQUEST && data != null) {
				if (data.getData() != null) {
					Intent intent = new Intent(this, CropActivity.class);
					intent.setData(data.getData());
					startActivityForResult(intent, CROP_REQUEST);
				}
			} else if (requestCode == PICK_CAMERA_REQUEST) {
				// The camera result has no data URI, so the file prepared in fromCamera is handed
				// to the cropper.
				Intent intent = new Intent(this, CropActivity.class);
				intent.setData(photoUri);
				startActivityForResult(intent, CROP_REQUEST);
			}
			if (requestCode == CROP_REQUEST && data != null) {
				person.Image = data.getByteArrayExtra("data");
				setPic();
				// Runs after setPic because the cropped bytes are already in person.Image, so the
				// camera's temporary file is no longer needed.
				removeCapturedImage();
			}
			if (requestCode == CONTACT_REQUEST) {
				Toast.makeText(this, "TODO", Toast.LENGTH_SHORT).show();
				setContact(data);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == CROP_REQUEST) {
				removeCapturedImage();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.activity_person_add);
		// Shared by the name and dob fields so that any touch marks the form as edited; returning
		// false lets the field handle the touch normally.
		View.OnTouchListener touchListener = (v, event) -> {
			hasEdit = true;
			return false;
		};
		MaterialButton submit = (MaterialButton) findViewById(R.id.button_save_person);
		linkTo = (MaterialButton) findViewById(R.id.person_add_button_link_phone);
		name = (TextInputEditText) findViewById(R.id.person_add_name);
		name.setOnTouchListener(touchListener);
		dob = (TextInputEditText) findViewById(R.id.person_add_dob);
		dob.setOnTouchListener(touchListener);
		imageView_person = (ImageView) findViewById(R.id.person_add_image);
		progressBar = (ProgressBar) findViewById(R.id.person_add_image_progressBar);
		linearLayout_phone = (LinearLayout) findViewById(R.id.linearLayout_phone_add);
		linearLayout_email = (LinearLayout) findViewById(R.id.linearLayout_email_add);
		calendar = Calendar.getInstance();
		findViewById(R.id.add_phone).setOnClickListener(
				view -> addInLinearPhone(""));
		findViewById(R.id.add_email).setOnClickListener(
				view -> addInLinearEmail(""));
		findViewById(R.id.person_add_editPic).setOnClickListener(
				view -> pictureDialog());
		linkTo.setOnClickListener(view -> setContactPermission());
		// -1 is the default when no "id" extra is present, and it selects add mode below.
		int _ID = getIntent().getIntExtra("id", -1);
		if (_ID != -1) {
			setTitle(R.string.edit);
			PersonDataRepository repository = new PersonDataRepository(getApplication());
			person = repository.getPerson(_ID);
			submit.setOnClickListener(view -> updatePerson());
			setPersonDetails();
			// Only the first LinkedId is used; the button text shows its contact name.
			List<LinkedId> linkedIdList = repository.getLinkedIdList(_ID);
			if (linkedIdList != null && linkedIdList.size() > 0) {
				linkedId = linkedIdList.get(0);
				linkTo.setText(getString(R.string.linked_to, linkedId.Name));
			}
		} else {
			setTitle(R.string.add);
			person = new Person();
			submit.setOnClickListener(view -> savePerson());
			// A new person starts with today's date, since calendar was just created.
			dob.setText(getDisplayTime());
			// Gives a new form one empty phone row and one empty email row to type into.
			addInLinearPhone("");
			addInLinearEmail("");
		}
		// Runs after both branches because it reads person.Image, which is only set once person is
		// loaded or created.
		setPic();

		dob.setOnClickListener(view -> {
			DatePickerDialog datePickerDialog = new DatePickerDialog(PersonAddActivity.this, (datePicker, year, month, day) -> {
				// DatePicker months are zero-based, so picking the ninth month gives month 8, and
				// getDisplayTime shows it as "-09-". The time is zeroed so that only the date
				// counts.
				calendar.set(year, month, day, 0, 0, 0);
				dob.setText(getDisplayTime());
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setTitle(R.string.date_of_birth);
			// Stops the picker at today, so a future birthday cannot be chosen.
			datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
			datePickerDialog.show();
		});
	}

	private void onSavePerson() {
		// An ID above zero means the row already exists in the database; the menu save action uses
		// this to choose update over insert.
		if (person.ID > 0) {
			updatePerson();
		} else {
			savePerson();
		}
	}

	private String getDOB_UTC() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return dateFormat.format(calendar.getTime());
	}

	private String getDisplayTime() {
		// Formats calendar as yyyy-MM-dd in an English locale, so the digits stay the same
		// whatever the device language.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return dateFormat.format(calendar.getTime());
	}

	private void savePerson() {
		person.Name = name.getText().toString().trim();
		person.Phone = getPhones();
		person.Email = getEmail();
		// The birthday is taken from the dob field's text, which a linked contact may have filled.
		person.Birthday = dob.getText().toString();
		if (ValidatePerson(person)) {
			PersonDataRepository repository = new PersonDataRepository(getApplication());
			// The new row id is needed to attach the contact link to this person.
			long personId = repository.insertPerson(person);
			if (ValidateLinkedID()) {
				linkedId.PersonID = personId;
				linkedId.type = ConstantData.LinkedIdType.PHONE_CONTACT;
				repository.insertLinkedId(linkedId);
			}
			setResult(Activity.RESULT_OK);
			RefreshWidget();
			finish();
		}
	}

	/**
	 * Mirrors savePerson, but for an existing row. The link is rewritten each time: it is deleted
	 * and inserted again if a contact is linked, and only deleted if the user unlinked it.
	 */
	private void updatePerson() {
		person.Name = name.getText().toString().trim();
		person.Phone = getPhones();
		person.Email = getEmail();
		person.Birthday = dob.getText().toString();
		if (ValidatePerson(person)) {
			PersonDataRepository repository = new PersonDataRepository(getApplication());
			repository.updatePerson(person);
			if (ValidateLinkedID()) {
				linkedId.PersonID = person.ID;
				// A newly linked contact has no stored row yet, so the old link is replaced.
				repository.deleteLinkedId(person.ID, 0);
				repository.insertLinkedId(linkedId);
			} else {
				repository.deleteLinkedId(person.ID, 0);
			}
			setResult(Activity.RESULT_OK);
			RefreshWidget();
			finish();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0);
			// Sets the bar to the tabs colour and removes its shadow so it blends with the screen
			// below.
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.menu_add_save:
				onSavePerson();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Checks both fields before returning, so a form with no name and no date shows both errors at
	 * once.
	 */
	private boolean ValidatePerson(Person person) {
		boolean valid = true;
		if (person.Name.isEmpty()) {
			name.setError(getString(R.string.name_error));
			valid = false;
		}
		if (person.Birthday.isEmpty()) {
			dob.setError(getString(R.string.dob_error));
			valid = false;
		}
		return valid;
	}

	private boolean ValidateLinkedID() {
		return linkedId != null;
	}

	private void fromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_REQUEST);
	}

	private void fromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The image file is created first; a failure to create it or to build its URI lands in
			// the catch and shows a toast.
			photoUri = FileProvider.getUriForFile(this, "com.example.android.fileprovider", createImageFile());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Only on API 21 exactly, the URI is also attached as ClipData with read and write
			// grants so the camera app may use it.
			if (Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT) {
				intent.setClipData(ClipData.newRawUri("", photoUri));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			startActivityForResult(intent, PICK_CAMERA_REQUEST);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for READ_CONTACTS first; if it is granted later, onRequestPermissionsResult continues
	 * to onImportPhoneClick.
	 */
	private void setContactPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_CONTACTS},
					MY_PERMISSIONS_REQUEST_READ_CONTACTS);
		} else {
			onImportPhoneClick();
		}
	}

	private void setReadStoragePermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_READ_STORAGE);
		} else {
			fromGallery();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onImportPhoneClick();
				} else {
					Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				}
				break;
			case MY_PERMISSIONS_REQUEST_READ_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					fromGallery();
				} else {
					Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Works as a toggle: with no link it opens the contact picker, and with a link it clears it. A
	 * cleared link is then deleted from the database by updatePerson.
	 */
	private void onImportPhoneClick() {
		if (linkedId == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQUEST);
		} else {
			linkedId = null;
			linkTo.setText(getString(R.string.link_to_contact));
		}
	}

	private void pictureDialog() {
		// The flag hides the remove option when there is no photo to remove.
		new ProfilePictureDialog(this, person.Image != null).show();
	}

	/**
	 * Shows person.Image cropped to a circle, with the spinner visible until Glide reports success
	 * or failure. A failed load falls back to resetImage, which also clears person.Image.
	 */
	private void setPic() {
		progressBar.setVisibility(View.VISIBLE);
		if (person.Image == null) {
			resetImage();
		} else {
			Glide
					.with(this)
					.load(person.Image)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							//image not loaded
							progressBar.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), getString(R.string.unable_to_load_image), Toast.LENGTH_SHORT).show();
							resetImage();
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// image loaded
							progressBar.setVisibility(View.GONE);
							return false;
						}
					})
					.apply(new RequestOptions().circleCrop())
					.into(imageView_person);
		}
	}

	private File createImageFile() throws IOException {
		// The timestamp only names the file; createTempFile adds its own unique digits before
		// ".png".
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		String fileName = "PNG_" + timeStamp + "_";
		// App-specific external pictures directory, which removeCapturedImage empties later.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(fileName, ".png", storageDir);
	}

	private void removeCapturedImage() {
		// Deletes every file in the app's pictures directory, not only the most recent capture.
		File dirFile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dirFile != null)
			for (File file : dirFile.listFiles()) {
				file.delete();
			}
	}

	private void resetImage() {
		Glide
				.with(this)
				.load(R.drawable.profile_pic_blank)
				.into(imageView_person);
		progressBar.setVisibility(View.GONE);
		// Clearing the bytes means a later save stores no photo.
		person.Image = null;
	}

	/**
	 * Fills the form from the picked contact: the name, every phone number, every email, the
	 * birthday event and the photo. Rows are matched on the contact's LOOKUP_KEY, which is also
	 * saved as linkedId.LinkedId.
	 */
	private void setContact(Intent data) {
		Uri contactData = data.getData();
		if (contactData == null) {
			return;
		}
		// Clears the old photo and all phone and email rows first, so a contact with no numbers
		// leaves the phone list empty.
		reset();
		String[] PROJECTION = new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.PHOTO_URI
		};
		Cursor c = getContentResolver().query(contactData, PROJECTION, null, null, null);

		if (c != null && c.moveToFirst()) {
			String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			linkedId = new LinkedId();
			linkedId.Name = name;
			person.Name = name;
			this.name.setText(person.Name);
			linkTo.setText(getString(R.string.linked_to, name));
			linkedId.LinkedId = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			linkedId.type = ConstantData.LinkedIdType.PHONE_CONTACT;
			int has_phone = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (has_phone > 0) {
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[]{ContactsContract.CommonDataKinds.Phone.DATA},
						ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " =?",
						new String[]{linkedId.LinkedId}, null);
				if (phones != null && phones.moveToFirst()) {
					do {
						String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
						// Spaces are removed, so "555 0100" is added as "5550100".
						addInLinearPhone(phone.replace(" ", ""));
					} while (phones.moveToNext());
				}
				if (phones != null)
					phones.close();
			}

			//mail
			Cursor mail = getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Email.DATA},
					ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " =?",
					new String[]{linkedId.LinkedId}, null);
			if (mail != null && mail.moveToFirst()) {
				do {
					String email = mail.getString(mail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					addInLinearEmail(email);
				} while (mail.moveToNext());
			}
			if (mail != null)
				mail.close();

			//dob
			String where = ContactsContract.Data.LOOKUP_KEY + " =? AND " + ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
			String[] whereParameters = new String[]{linkedId.LinkedId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

			Cursor dob = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Event.START_DATE}, where, whereParameters, null);

			if (dob != null && dob.moveToFirst()) {
				String birthday = dob.getString(dob.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
				//dates without a year start with '-', e.g. --09-21; fill in the current year
				if (birthday.charAt(0) == '-') {
					int year = Calendar.getInstance().get(Calendar.YEAR);
					birthday = year + birthday.substring(1);
				}
				// Only the dob text changes here; calendar keeps its earlier value, and save reads
				// this text.
				this.dob.setText(birthday);
			}
			if (dob != null)
				dob.close();


			//photo set
			String photoPath = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
			try {
				// Any exception from a missing or unreadable photo is ignored, so the contact is
				// still linked without a picture.
				if (Uri.parse(photoPath) != null) {
					setPic(photoPath);
				}
			} catch (Exception e) {
				//Do Nothing Ignore Exception
			}
			c.close();
		}
	}

	/**
	 * Loads the contact photo, scales it to 200x200 and stores it in person.Image as PNG bytes at
	 * quality 100, then shows it through setPic.
	 */
	private void setPic(String uri) {
		Bitmap imageBitmap = null;
		try {
			imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(uri));
		} catch (IOException e) {
			//nothing
		}
		imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 200, 200, true);
		if (imageBitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			person.Image = baos.toByteArray();
			setPic();
			// The bytes are already copied into person.Image, so the bitmap can be freed.
			imageBitmap.recycle();
		}
	}

	private void reset() {
		resetImage();
		linearLayout_email.removeAllViews();
		linearLayout_phone.removeAllViews();
	}

	/**
	 * Joins the non-blank trimmed phone rows, each followed by ';'. For example, rows " 123 ", ""
	 * and "456" give "123;456;".
	 */
	private String getPhones() {
		StringBuilder phones = new StringBuilder();
		for (int i = 0; i < linearLayout_phone.getChildCount(); i++) {
			EditText phone = linearLayout_phone.getChildAt(i).findViewById(R.id.add_phone_email_editText);
			if (!phone.getText().toString().trim().equals("")) {
				phones.append(phone.getText().toString().trim()).append(";");
			}
		}
		return phones.toString();
	}

	/**
	 * Builds the email string the same way as getPhones, using the same ';' format that
	 * setPersonDetails splits.
	 */
	private String getEmail() {
		StringBuilder emails = new StringBuilder();
		for (int i = 0; i < linearLayout_email.getChildCount(); i++) {
			EditText email = linearLayout_email.getChildAt(i).findViewById(R.id.add_phone_email_editText);
			if (!email.getText().toString().trim().equals("")) {
				emails.append(email.getText().toString().trim()).append(";");
			}
		}
		return emails.toString();
	}

	/**
	 * Set by touch listeners on the name, the date and each phone or email row; it decides whether
	 * back asks about unsaved changes.
	 */
	private boolean hasEdit = false;

	@Override
	public void onBackPressed() {
		if (!hasEdit) {
			super.onBackPressed();
		} else {
			showUnsavedChangesDialog();
		}
	}

	/**
	 * Discard closes without saving. Save uses the same add-or-update choice as onSavePerson, and
	 * if validation fails the screen stays open showing the errors. Cancel only closes the dialog.
	 */
	private void showUnsavedChangesDialog() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(R.string.are_you_sure);
		builder.setMessage(R.string.unsaved_changes);
		builder.setPositiveButton(R.string.discard_changes,
				(dialog, id) -> {
					dialog.dismiss();
					finish();
				});
		builder.setNegativeButton(R.string.save,
				(dialog, id) -> {
					if (dialog != null) {
						if (person.ID > 0) {
							updatePerson();
						} else {
							savePerson();
						}
					}
				});
		builder.setNeutralButton(R.string.cancel,
				(dialog, id) -> {
					if (dialog != null) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Each row is inflated from item_phone_email; its remove icon removes the icon's parent, which
	 * is the row itself.
	 */
	private void addInLinearPhone(String phone) {
		View view = getLayoutInflater().inflate(R.layout.item_phone_email, null, false);
		TextInputLayout editText_layout = view.findViewById(R.id.add_phone_email_editText_layout);
		TextInputEditText editText = view.findViewById(R.id.add_phone_email_editText);
		editText_layout.setHint(getString(R.string.phone));
		editText.setText(phone);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		view.findViewById(R.id.add_imageView_remove).setOnClickListener(v -> linearLayout_phone.removeView((View) v.getParent()));
		view.setOnTouchListener((v, event) -> {
			hasEdit = true;
			return false;
		});
		linearLayout_phone.addView(view);
	}

	/**
	 * Builds an email row with the same layout and remove behaviour as addInLinearPhone.
	 */
	private void addInLinearEmail(String email) {
		View view = getLayoutInflater().inflate(R.layout.item_phone_email, null, false);
		TextInputLayout editText_layout = view.findViewById(R.id.add_phone_email_editText_layout);
		TextInputEditText editText = view.findViewById(R.id.add_phone_email_editText);
		editText_layout.setHint(getString(R.string.email));
		editText.setText(email);
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		view.findViewById(R.id.add_imageView_remove).setOnClickListener(v -> linearLayout_email.removeView((View) v.getParent()));
		view.setOnTouchListener((v, event) -> {
			hasEdit = true;
			return false;
		});
		linearLayout_email.addView(view);
	}

	/**
	 * Bottom sheet offering camera, gallery, remove and cancel. Each action closes the sheet after
	 * starting its work, and the views are null-checked in case the layout lacks a button.
	 */
	private class ProfilePictureDialog extends BottomSheetDialog {
		ProfilePictureDialog(@NonNull Context context, boolean hasImage) {
			super(context);
			setContentView(R.layout.dialog_profile_pic);

			View cameraButton = findViewById(R.id.profile_pic_dialog_camera);
			if (cameraButton != null) {
				cameraButton.setOnClickListener(view -> {
					fromCamera();
					dismiss();
				});
			}

			View galleryButton = findViewById(R.id.profile_pic_dialog_gallery);
			if (galleryButton != null) {
				galleryButton.setOnClickListener(view -> {
					// The gallery goes through the storage permission check, which then calls
					// fromGallery.
					setReadStoragePermission();
					dismiss();
				});
			}

			View removeButton = findViewById(R.id.profile_pic_dialog_remove);
			if (removeButton != null) {
				removeButton.setOnClickListener(view -> {
					resetImage();
					dismiss();
				});
			}

			View cancelButton = findViewById(R.id.profile_pic_dialog_cancel);
			if (cancelButton != null) {
				cancelButton.setOnClickListener(view -> dismiss());
			}
			if (!hasImage) {
				if (removeButton != null) {
					removeButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Copies a loaded person into the form. calendar is set from the stored birthday so the date
	 * picker opens on that date.
	 */
	private void setPersonDetails() {
		name.setText(person.Name);
		dob.setText(person.Birthday);
		calendar.setTimeInMillis(PersonUtils.getTime(person.Birthday));

		if (person.Phone != null) {
			// Empty pieces are skipped, so a stored "" gives no phone rows, while a null value
			// adds one blank row.
			for (String phone : person.Phone.split(";")) {
				if (!phone.equals("")) {
					addInLinearPhone(phone);
				}
			}
		} else {
			addInLinearPhone("");
		}
		if (person.Email != null) {
			for (String email : person.Email.split(";")) {
				if (!email.equals("")) {
					addInLinearEmail(email);
				}
			}
		} else {
			addInLinearEmail("");
		}
	}

	private void RefreshWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
		ComponentName thisWidget = new ComponentName(this, BirthdayWidget.class);
		// Covers every placed instance of BirthdayWidget; each one reloads its appwidget_list
		// collection so the new or edited birthday appears.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.appwidget_list);
	}
}
