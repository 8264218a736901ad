/*
 * Screen for the class email: it shows the course and class names from Ambiente, offers an image
 * picker for an attachment and, on the send button, hands a prepared message to an installed email
 * app. A network check reports whether a connection is active or being set up.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

public class EMailActivity extends AppCompatActivity {
    public static final int PICK_IMAGE = 1;

    /**
     * True only when an active network exists and is connected or connecting; a null NetworkInfo
     * means no network. Any exception is shown as a toast and treated as offline.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Erro ao verificar se estava online! ("+e.getMessage()+")",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds a mailto intent with fixed recipient, subject and text and starts it.
     */
    private void enviarEmail() {
        class Destinatario {
            public String email;
            public String nome;
        }

        Destinatario cliente = new Destinatario();
        cliente.nome = "Ciclano";
        cliente.email = "destinatario@exemplo.example";


        String[] destinatarios = new String[]{cliente.email, ""};

        StringBuilder corpo = new StringBuilder();

        corpo.append("<p><b>Prezado(a) " + cliente.nome + ",</b>");

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, while the
        // addresses go in EXTRA_EMAIL.
        Intent i = new Intent(Intent.ACTION_SENDTO);

        i.setData(Uri.parse("mailto:"));

        i.putExtra(Intent.EXTRA_EMAIL, destinatarios);

        i.putExtra(Intent.EXTRA_SUBJECT, "Assuntão");
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Hare Krshina"));

        // Without a matching app, startActivity would throw; here the click simply does nothing.
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        // Abre o seletor de imagens para anexar
        Button btAnexar = (Button) findViewById(R.id.btAnexar);
        btAnexar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // PICK_IMAGE is the request code that identifies this result when it returns to
                // the activity.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
            }
        });

        ((TextView) findViewById(R.id.tvNomeCurso)).setText(Ambiente.NOME_CURSO);
        ((TextView) findViewById(R.id.tvNomeTurma)).setText(Ambiente.TURMA_SELECIONADA);

        Button btnEnviar = (Button) findViewById(R.id.btEnviarEmail);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarEmail();
            }
        });
    }
}
